// Stand-in for the service provider, which is not available: it does the provider's part so that
// WebupConfigService can be started from a FUN string, and no more.
package com.telbetix.service;

import com.telbetix.service.webup.config.WebupConfigService;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/** Usage: ServiceHost ROOT 'F(EXB;JB_00_04;ALL) 1(;;conf)' */
public class ServiceHost {

    public static void main(String[] args) throws Exception {
        WebupConfigService service = new WebupConfigService();
        service.setRoot(Paths.get(args[0]));
        FUN fun = new FUNParser().parse(args[1]);
        if (!WebupConfigService.class.getAnnotation(Service.class).value().equals(fun.getService())) {
            throw new IllegalArgumentException("Unknown service: " + fun.getService());
        }
        // Both ALL methods share the function code: the component's expected return type decides.
        Class<?> expected = "TRE".equals(fun.getComponent()) ? TelbetixTreeNode.class : TelbetixTable.class;
        for (Method m : WebupConfigService.class.getMethods()) {
            Function f = m.getAnnotation(Function.class);
            if (f != null && f.value().equals(fun.getFunction()) && expected.isAssignableFrom(m.getReturnType())) {
                Object result = m.invoke(service, args[1]);
                if (result instanceof TelbetixTable) {
                    TelbetixTable table = (TelbetixTable) result;
                    System.out.println(String.join("\t", table.getColumnsMap().keySet()));
                    for (Map<String, TelbetixObject> row : table.getRows()) {
                        System.out.println(String.join("\t", row.values().stream().map(TelbetixObject::getCodice).toList()));
                    }
                    print(table.getMessages());
                } else {
                    TelbetixTreeNode root = (TelbetixTreeNode) result;
                    for (int i = 0; i < root.getChildCount(); i++) {
                        TelbetixTreeNode child = (TelbetixTreeNode) root.getChildAt(i);
                        System.out.println(((TelbetixObject) child.getUserObject()).getCodice());
                    }
                    print(root.getMessages());
                }
                return;
            }
        }
        throw new IllegalArgumentException("Unknown function: " + fun.getFunction());
    }

    private static void print(List<TelbeTixMessage> messages) {
        for (TelbeTixMessage message : messages) {
            System.out.println(message.getLivello() + " " + message.getMessage());
        }
    }
}
