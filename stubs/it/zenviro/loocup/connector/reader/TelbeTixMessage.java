// Stand-in for the service provider's message type; the provider is not available.
package it.zenviro.loocup.connector.reader;

public class TelbeTixMessage {

    private int livello;
    private String message;

    public int getLivello() {
        return livello;
    }

    public void setLivello(int livello) {
        this.livello = livello;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
