// Stand-in for the service provider's table column; the provider is not available.
package it.zenviro.transformer.table;

public class Column {

    private final String code;
    private String text;
    private String ogg;

    public Column(String code) {
        this.code = code;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setOgg(String ogg) {
        this.ogg = ogg;
    }
}
