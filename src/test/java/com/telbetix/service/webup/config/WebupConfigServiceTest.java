/*
 * Tests WebupConfigService against a real directory tree built in a temporary folder, driving it
 * with FUN strings whose object 1 names a folder and object 2 a module. setUp writes two
 * .properties files and one .txt file under conf/login and creates an empty directory, then points
 * the service at the temporary root. The success tests read the table columns and rows, or the
 * tree's children. The error test expects no rows or children and exactly one message at level 66.
 */
package com.telbetix.service.webup.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebupConfigServiceTest {

    /**
     * JUnit creates and deletes this folder around each test, so every test starts from the tree
     * that setUp builds.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final WebupConfigService service = new WebupConfigService();

    @Before
    public void setUp() throws Exception {
        Path login = folder.getRoot().toPath().resolve("conf/login");
        Files.createDirectories(login);
        // The mixed-case bindPassWord key is the one the details test expects to come back as
        // "***".
        Files.writeString(login.resolve("ldap.properties"), "url=ldap://localhost\nuser=admin\nbindPassWord=secret\n");
        Files.writeString(login.resolve("main.properties"), "user=guest\n");
        // This file is not a .properties file, so it must not be listed; the module tests count
        // exactly two.
        Files.writeString(login.resolve("notes.txt"), "not a module\n");
        // An empty folder counts as an error case below, not as an empty list.
        Files.createDirectories(folder.getRoot().toPath().resolve("empty"));
        service.setRoot(folder.getRoot().toPath());
    }

    @Test
    public void detailsListsEveryKeyAndMasksPasswords() {
        // The call names only conf and ldap, yet the file lives in conf/login, so this test
        // expects the service to find it there.
        TelbetixTable table = service.details("F(EXB;JB_00_04;DET) 1(;;conf) 2(;;ldap)");

        // Copying the key set into a list also checks the column order.
        assertEquals(List.of("KEY", "VALUE"), new ArrayList<>(table.getColumnsMap().keySet()));
        Map<String, String> values = new HashMap<>();
        for (Map<String, TelbetixObject> row : table.getRows()) {
            values.put(row.get("KEY").getCodice(), row.get("VALUE").getCodice());
        }
        // Map equality ignores row order but fails on any extra or missing key.
        assertEquals(Map.of("url", "ldap://localhost", "user", "admin", "bindPassWord", "***"), values);
        assertTrue(table.getMessages().isEmpty());
    }

    @Test
    public void allModulesListsPropertiesFilesWithoutSuffix() {
        TelbetixTable table = service.allModules("F(EXB;JB_00_04;ALL) 1(;;conf)");

        assertEquals(List.of("MODULE"), new ArrayList<>(table.getColumnsMap().keySet()));
        TreeSet<String> modules = new TreeSet<>();
        table.getRows().forEach(row -> modules.add(row.get("MODULE").getCodice()));
        // The size is checked separately because the TreeSet would hide a module listed twice.
        assertEquals(2, table.getRows().size());
        assertEquals(new TreeSet<>(List.of("ldap", "main")), modules);
    }

    @Test
    public void allModulesAsTreeGivesOneLeafPerModule() {
        TelbetixTreeNode root = service.allModulesAsTree("F(TRE;JB_00_04;ALL) 1(;;conf)");

        TreeSet<String> modules = new TreeSet<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            TelbetixTreeNode child = (TelbetixTreeNode) root.getChildAt(i);
            TelbetixObject object = (TelbetixObject) child.getUserObject();
            assertTrue(child.isLeaf());
            // Each leaf's text is expected to equal its code, the bare module name.
            assertEquals(object.getCodice(), object.getTesto());
            modules.add(object.getCodice());
        }
        assertEquals(2, root.getChildCount());
        assertEquals(new TreeSet<>(List.of("ldap", "main")), modules);
    }

    @Test
    public void errorsGiveNoRowsAndOneMessageAtLevel66() {
        // The cases are a module path escaping its folder, a module with no file, a folder
        // escaping the root, an empty folder, and the parent of the root.
        assertError(service.details("F(EXB;JB_00_04;DET) 1(;;conf) 2(;;../x)"), "Error reading module details:");
        assertError(service.details("F(EXB;JB_00_04;DET) 1(;;conf) 2(;;missing)"), "Error reading module details:");
        assertError(service.details("F(EXB;JB_00_04;DET) 1(;;../conf) 2(;;ldap)"), "Error reading module details:");
        assertError(service.allModules("F(EXB;JB_00_04;ALL) 1(;;empty)"), "Error reading modules:");
        assertError(service.allModules("F(EXB;JB_00_04;ALL) 1(;;..)"), "Error reading modules:");

        // The tree form reports the same error as a childless root that carries the message.
        TelbetixTreeNode root = service.allModulesAsTree("F(TRE;JB_00_04;ALL) 1(;;empty)");
        assertEquals(0, root.getChildCount());
        assertMessage(root.getMessages(), "Error reading modules:");
    }

    private static void assertError(TelbetixTable table, String prefix) {
        assertTrue(table.getRows().isEmpty());
        assertMessage(table.getMessages(), prefix);
    }

    private static void assertMessage(List<TelbeTixMessage> messages, String prefix) {
        assertEquals(1, messages.size());
        assertEquals(66, messages.get(0).getLivello());
        // Passing the text as the assertion message shows the actual message when the prefix does
        // not match.
        assertTrue(messages.get(0).getMessage(), messages.get(0).getMessage().startsWith(prefix));
    }
}
