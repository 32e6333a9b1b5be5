/*
 * Serves login-module configuration kept as ".properties" files in a "login" subfolder of a folder
 * named by the caller, resolved against a root path. The DET function loads one module's
 * properties into a KEY/VALUE table, masking values of password keys. The ALL functions list the
 * module names, either as a one-column table or as a flat tree of leaf nodes. Every path built
 * from caller input passes through resolveInside first. I/O failures are not thrown; they come
 * back as error messages on the returned table or tree.
 */
package com.telbetix.internalservices.wupconfig;

import com.telbetix.service.Function;
import com.telbetix.service.FunctionDescription;
import com.telbetix.service.Service;
import com.telbetix.service.ServiceDescription;
import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

@ServiceDescription("Informazioni sulla configurazione di Web.UP")
@Service(value = "JB_00_04")
public class WebupConfigService implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String DET_FUNCTION = "DET";
    private static final String ALL_FUNCTION = "ALL";

    private static final String KEY_COLUMN = "KEY";
    private static final String VALUE_COLUMN = "VALUE";
    private static final String MODULE_COLUMN = "MODULE";

    private static final String MODULE_FOLDER = "login";
    private static final String MODULE_SUFFIX = ".properties";

    /**
     * Base directory for all lookups; getRoot sets it to the empty path when unset, which
     * toAbsolutePath in resolveInside turns into the working directory.
     */
    private Path root;

    @FunctionDescription("Ritorna il dettaglio di una configurazione")
    @Function(DET_FUNCTION)
    public TelbetixTable details(FUN f) {
        // Object 1 names the module, and object 0 (used below) names the folder; both come from
        // the caller.
        String moduleName = f.getTelbetixObjs(1).getCodice();

        TelbetixTable telbetixTable = new TelbetixTableImpl();

        telbetixTable.getColumnsMap().putAll(createColumnsMap(KEY_COLUMN, VALUE_COLUMN));

        try {
            // Containment is checked twice: the folder against the root, then the file against
            // that folder's login subfolder. A module name of "../x" normalizes to a path outside
            // moduleFolder and throws.
            Path moduleFolder = resolveInside(getRoot(), f.getTelbetixObjs(0).getCodice()).resolve(MODULE_FOLDER);
            Path module = resolveInside(moduleFolder, moduleName + MODULE_SUFFIX);
            readModule(telbetixTable, module);
        } catch (IOException e) {
            // On failure the table keeps its two columns but has no rows, only the message.
            telbetixTable.setMessages(createErrorMessages("Error reading module details:" + e.getMessage()));
        }

        return telbetixTable;
    }

    private void readModule(TelbetixTable telbetixTable, Path module) throws IOException {
        // try-with-resources closes the stream even when load fails; Properties.load reads the
        // bytes as ISO 8859-1.
        try (InputStream is = Files.newInputStream(module)) {
            Properties props = new Properties();
            props.load(is);
            addRows(telbetixTable, props);
        }
    }

    /**
     * Both sides are normalized before startsWith, which compares whole path elements. With base
     * /srv/app, "a/../b" gives /srv/app/b and passes, "../etc" gives /srv/etc and throws, and
     * /srv/app2 does not count as inside. An absolute name replaces the base in resolve and is
     * rejected unless it lies under base.
     */
    private static Path resolveInside(Path base, String name) throws IOException {
        Path normalizedBase = base.toAbsolutePath().normalize();
        Path resolved = normalizedBase.resolve(name).normalize();
        if (!resolved.startsWith(normalizedBase))
            throw new IOException("Invalid path: " + name);
        return resolved;
    }

    private void addRows(TelbetixTable st, Properties props) {
        // Row order follows the Properties hash iteration, not the order of lines in the file.
        props.entrySet().forEach(e -> st.addRow(toRow(e)));
    }

    private Map<String, TelbetixObject> toRow(Map.Entry<Object, Object> e) {
        Map<String, TelbetixObject> row = new LinkedHashMap<>();
        row.put(KEY_COLUMN, new TelbetixObject(";;" + e.getKey()));
        // The key test ignores case, so "db.Password" is masked as well; the key itself is still
        // shown, and a key that is not a String skips the test.
        Object value = e.getValue();
        // Hide the values of password keys
        if (e.getKey() != null && e.getKey().getClass().equals(String.class)
                && ((String) e.getKey()).toUpperCase().contains("PASSWORD"))
            value = "***";

        row.put(VALUE_COLUMN, new TelbetixObject(";;" + value));
        return row;
    }

    @FunctionDescription("Ritorna l'elenco dei moduli di login")
    @Function(ALL_FUNCTION)
    public TelbetixTable allModules(FUN f) {
        TelbetixTable telbetixTable = new TelbetixTableImpl();
        telbetixTable.getColumnsMap().putAll(createColumnsMap(MODULE_COLUMN));

        try {
            // Only this folder is checked against the root; the fixed login subfolder is appended
            // after the check.
            Path folder = resolveInside(getRoot(), f.getTelbetixObjs(0).getCodice());
            List<String> modules = allModules(folder.resolve(MODULE_FOLDER));
            modules.forEach(m -> telbetixTable.addRow(toRow(m)));
        } catch (IOException e) {
            telbetixTable.setMessages(createErrorMessages("Error reading modules:" + e.getMessage()));
        }

        return telbetixTable;
    }

    /**
     * Bound to the same ALL code as allModules and built the same way, but the result is a tree.
     */
    @FunctionDescription("Ritorna l'elenco dei moduli di login")
    @Function(ALL_FUNCTION)
    public TelbetixTreeNode allModulesAsTree(FUN f) {
        TelbetixTreeNode root = new TelbetixTreeNode();

        try {
            Path folder = resolveInside(getRoot(), f.getTelbetixObjs(0).getCodice());
            List<String> modules = allModules(folder.resolve(MODULE_FOLDER));
            modules.forEach(m -> {
                TelbetixTreeNode node = new TelbetixTreeNode();
                TelbetixObject telbetixObject = new TelbetixObject(";;" + m);
                telbetixObject.setTesto(m);
                // Each module becomes a childless node whose display text is the bare module name.
                telbetixObject.setLeaf("Yes");
                node.setUserObject(telbetixObject);
                root.add(node);
            });
        } catch (IOException e) {
            root.setMessages(createErrorMessages("Error reading modules:" + e.getMessage()));
        }

        return root;
    }

    /**
     * Builds one message per argument, all with the same fixed level; the callers here pass a
     * single string.
     */
    private List<TelbeTixMessage> createErrorMessages(String... messages) {
        List<TelbeTixMessage> ms = new ArrayList<>();

        for (String m : messages) {
            TelbeTixMessage message = new TelbeTixMessage();
            message.setLivello(66);
            message.setMessage(m);
            ms.add(message);
        }

        return ms;
    }

    /**
     * Single-cell row keyed to the MODULE column that allModules creates.
     */
    private Map<String, TelbetixObject> toRow(String m) {
        Map<String, TelbetixObject> map = new LinkedHashMap<>();
        map.put(MODULE_COLUMN, new TelbetixObject(";;" + m));
        return map;
    }

    /**
     * Only direct children ending in ".properties" are listed, with the suffix cut off; for
     * "ldap.properties" that is 15 - 11 = 4 characters, giving "ldap". A missing folder throws
     * and becomes an error message.
     */
    private List<String> allModules(Path dir) throws IOException {
        List<String> modules = new ArrayList<>();
        // Files.list is not recursive and gives no defined order, so module order can vary; the
        // try closes the directory stream.
        try (Stream<Path> files = Files.list(dir)) {
            files.filter(p -> p.getFileName().toString().endsWith(MODULE_SUFFIX)).forEach(p -> {
                String moduleName = p.getFileName().toString();
                modules.add(moduleName.substring(0, moduleName.length() - MODULE_SUFFIX.length()));
            });
        }
        return modules;
    }

    /**
     * LinkedHashMap keeps the columns in argument order; each code doubles as its header text,
     * with an empty object type.
     */
    private Map<String, Column> createColumnsMap(String... codes) {
        Map<String, Column> columnsMap = new LinkedHashMap<String, Column>();
        for (String code : codes) {
            Column col = new Column(code);
            col.setText(code);
            col.setOgg("");
            columnsMap.put(code, col);
        }
        return columnsMap;
    }

    public Path getRoot() {
        // Lazy default, so calling setRoot(null) falls back to the working directory on the next
        // call.
        if (null == root)
            root = Paths.get("");
        return root;
    }

    public void setRoot(Path root) {
        this.root = root;
    }

}
