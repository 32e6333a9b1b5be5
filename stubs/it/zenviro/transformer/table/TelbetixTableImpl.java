// Stand-in for the service provider's table; the provider is not available.
package it.zenviro.transformer.table;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TelbetixTableImpl implements TelbetixTable {

    private final Map<String, Column> columnsMap = new LinkedHashMap<>();
    private final List<Map<String, TelbetixObject>> rows = new ArrayList<>();
    private List<TelbeTixMessage> messages = new ArrayList<>();

    public Map<String, Column> getColumnsMap() {
        return columnsMap;
    }

    public void addRow(Map<String, TelbetixObject> row) {
        rows.add(row);
    }

    public List<Map<String, TelbetixObject>> getRows() {
        return rows;
    }

    public void setMessages(List<TelbeTixMessage> messages) {
        this.messages = messages;
    }

    public List<TelbeTixMessage> getMessages() {
        return messages;
    }
}
