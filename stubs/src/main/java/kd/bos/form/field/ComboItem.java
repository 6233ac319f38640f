// Stand-in for the host platform: one item of a drop-down field (caption and value).
package kd.bos.form.field;

public class ComboItem {

    private final Object caption;

    private final String value;

    public ComboItem(Object caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value + "=" + caption;
    }
}
