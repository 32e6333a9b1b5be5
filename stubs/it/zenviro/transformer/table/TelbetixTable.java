// Stand-in for the service provider's table type; the provider is not available.
package it.zenviro.transformer.table;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.List;
import java.util.Map;

public interface TelbetixTable {

    /** The columns by code, in order; callers add to it. */
    Map<String, Column> getColumnsMap();

    void addRow(Map<String, TelbetixObject> row);

    List<Map<String, TelbetixObject>> getRows();

    void setMessages(List<TelbeTixMessage> messages);

    List<TelbeTixMessage> getMessages();
}
