/*
 * Exposes a Web.UP configuration folder as service functions that list login modules and show one
 * module's settings. Each function parses its FUN string, takes the configuration name from the
 * first object and builds paths as root/config/login, with every user-supplied segment checked by
 * resolveInside. Module names come from the ".properties" files in that folder, returned either as
 * a one-column table or as a tree of leaf nodes. The detail function loads one such file into a
 * KEY/VALUE table and masks password-like values. I/O failures never propagate: each function
 * returns its empty table or tree with an error message attached.
 */
package com.telbetix.service.webup.config;

import com.telbetix.service.Function;
import com.telbetix.service.FunctionDescription;
import com.telbetix.service.Service;
import com.telbetix.service.ServiceDescription;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;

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
@Service("JB_00_04")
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
     * Set through setRoot or defaulted lazily by getRoot; every path this service builds starts
     * from it.
     */
    private Path root;

    @FunctionDescription("Ritorna il dettaglio di una configurazione")
    @Function(DET_FUNCTION)
    public TelbetixTable details(final String fun) {

        FUN f = parse(fun);
        // The second FUN object names the module and the first the configuration, so config "prod"
        // with module "ldap" reads root/prod/login/ldap.properties.
        final String moduleName = f.getTelbetixObjs(1).getCodice();
        final String config = f.getTelbetixObjs(0).getCodice();

        TelbetixTable telbetixTable = new TelbetixTableImpl();
        telbetixTable.getColumnsMap().putAll(createColumnsMap(KEY_COLUMN, VALUE_COLUMN));

        // Both segments go through resolveInside, so neither the config name nor the module name
        // can leave its parent folder; a rejected or missing file lands in the catch below.
        try (InputStream is = Files.newInputStream(resolveInside(
                resolveInside(getRoot(), config).resolve(MODULE_FOLDER), moduleName + MODULE_SUFFIX))) {
            Properties props = new Properties();
            props.load(is);
            addRows(telbetixTable, props);
        } catch (IOException e) {
            // The table keeps its KEY and VALUE columns but has no rows, with the error as its
            // only content.
            telbetixTable.setMessages(createErrorMessages("Error reading module details:" + e.getMessage()));
        }

        return telbetixTable;
    }

    private void addRows(TelbetixTable st, Properties props) {
        // Rows follow the iteration order of Properties, which is hash-based rather than file
        // order.
        props.entrySet()
                .forEach(e -> st.addRow(toRow(e)));
    }

    private Map<String, TelbetixObject> toRow(Map.Entry<Object, Object> entry) {
        Map<String, TelbetixObject> r = new LinkedHashMap<>();
        r.put(KEY_COLUMN, new TelbetixObject(";;" + entry.getKey()));
        Object value = entry.getValue();
        // Mask values of password-like keys
        if (entry.getKey() != null && entry.getKey().getClass().equals(String.class) && ((String) entry.getKey()).toUpperCase().contains("PASSWORD")) {
            value = "***";
        }
        r.put(VALUE_COLUMN, new TelbetixObject(";;" + value));
        return r;
    }

    @FunctionDescription("Ritorna l'elenco dei moduli di login")
    @Function(ALL_FUNCTION)
    public TelbetixTable allModules(final String fun) {

        FUN f = parse(fun);
        final String config = f.getTelbetixObjs(0).getCodice();
        TelbetixTable telbetixTable = new TelbetixTableImpl();
        telbetixTable.getColumnsMap().putAll(createColumnsMap(MODULE_COLUMN));

        try {
            final Path r = resolveInside(getRoot(), config);
            List<String> modules = allModules(r.resolve(MODULE_FOLDER));
            // A missing or unreadable login folder surfaces as an IOException from Files.list and
            // ends up as an error message.
            modules.forEach(m -> telbetixTable.addRow(toRow(m)));
        } catch (IOException e) {
            telbetixTable.setMessages(createErrorMessages("Error reading modules:" + e.getMessage()));
        }

        return telbetixTable;
    }
    
    @FunctionDescription("Ritorna l'elenco dei moduli di login")
    @Function(ALL_FUNCTION)
    public TelbetixTreeNode allModulesAsTree(final String fun) {

        FUN f = parse(fun);
        final String config = f.getTelbetixObjs(0).getCodice();
        TelbetixTreeNode root = new TelbetixTreeNode();

        try {
            final Path r = resolveInside(getRoot(), config);
            List<String> modules = allModules(r.resolve(MODULE_FOLDER));
            modules.forEach(m -> {
                TelbetixTreeNode n = new TelbetixTreeNode();
                TelbetixObject telbetixObject = new TelbetixObject(";;" + m);
                telbetixObject.setTesto(m);
                telbetixObject.setLeaf("Yes");
                n.setUserObject(telbetixObject);
                root.add(n);
            });
        } catch (IOException e) {
            root.setMessages(createErrorMessages("Error reading modules:" + e.getMessage()));
        }

        return root;
    }

    private List<TelbeTixMessage> createErrorMessages(final String... messages) {
        List<TelbeTixMessage> ms = new ArrayList<>();
        for (String m : messages) {
            TelbeTixMessage message = new TelbeTixMessage();
            // Every message gets the same fixed level, one message per argument.
            message.setLivello(66);
            message.setMessage(m);
            ms.add(message);
        }
        return ms;
    }

    private Map<String, TelbetixObject> toRow(final String m) {
        Map<String, TelbetixObject> map = new LinkedHashMap<>();
        map.put(MODULE_COLUMN, new TelbetixObject(";;" + m));
        return map;
    }

    private List<String> allModules(final Path dir) throws IOException {
        List<String> modules = new ArrayList<>();
        // Files.list does not descend into subfolders and gives no guaranteed order, so module
        // order may vary between calls.
        try (Stream<Path> files = Files.list(dir)) {
            files
                    .filter(p -> p.getFileName().toString().endsWith(MODULE_SUFFIX))
                    .forEach(p -> {
                        String moduleName = p.getFileName().toString();
                        // Strips the suffix, so "ldap.properties" becomes "ldap", which details
                        // accepts back as the module name.
                        modules.add(moduleName.substring(0, moduleName.length() - MODULE_SUFFIX.length()));
                    });
        }
        return modules;
    }

    private Map<String, Column> createColumnsMap(final String... codes) {
        Map<String, Column> columnsMap = new LinkedHashMap<>();
        for (String code : codes) {
            // Column text equals its code, and insertion order fixes the column order of the
            // table.
            Column col = new Column(code);
            col.setText(code);
            col.setOgg("");
            columnsMap.put(code, col);
        }
        return columnsMap;
    }

    private Path resolveInside(final Path base, final String name) throws IOException {
        final Path b = base.toAbsolutePath().normalize();
        // Normalizing after resolve collapses "..", so base /srv with name "../etc" gives /etc; an
        // absolute name replaces the base entirely.
        final Path p = b.resolve(name).normalize();
        // Both checks fail for such paths because the result no longer starts with the normalized
        // base, and an IOException is thrown before any file is opened.
        if (!p.startsWith(b)) {
            throw new IOException("Invalid path: " + name);
        }
        return p;
    }

    private FUN parse(final String fun) {
        return new FUNParser().parse(fun);
    }

    public Path getRoot() {
        if (null == root) {
            // The empty path means the working directory once resolveInside makes it absolute.
            root = Paths.get("");
        }
        return root;
    }

    public void setRoot(Path root) {
        this.root = root;
    }

}
