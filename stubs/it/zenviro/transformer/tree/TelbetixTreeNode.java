// Stand-in for the service provider's tree node; the provider is not available.
package it.zenviro.transformer.tree;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class TelbetixTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    private List<TelbeTixMessage> messages = new ArrayList<>();

    public void setMessages(List<TelbeTixMessage> messages) {
        this.messages = messages;
    }

    public List<TelbeTixMessage> getMessages() {
        return messages;
    }
}
