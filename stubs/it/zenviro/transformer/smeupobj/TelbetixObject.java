// Stand-in for the service provider's object type; the provider is not available.
package it.zenviro.transformer.smeupobj;

public class TelbetixObject {

    private final String tipo;
    private final String parametro;
    private final String codice;
    private String testo;
    private String leaf;

    /** Takes "type;parameter;code"; the code keeps any further ';'. */
    public TelbetixObject(String object) {
        String[] parts = object.split(";", 3);
        tipo = parts[0];
        parametro = parts.length > 1 ? parts[1] : "";
        codice = parts.length > 2 ? parts[2] : "";
    }

    public String getCodice() {
        return codice;
    }

    public String getTesto() {
        return testo;
    }

    public void setTesto(String testo) {
        this.testo = testo;
    }

    public void setLeaf(String leaf) {
        this.leaf = leaf;
    }
}
