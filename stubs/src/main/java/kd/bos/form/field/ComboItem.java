// Stand-in for the host platform: one item of a drop-down field (value and caption).
package kd.bos.form.field;

public class ComboItem {

    private String value;

    private Object caption;

    public ComboItem() {
    }

    public ComboItem(Object caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Object getCaption() {
        return caption;
    }

    public void setCaption(Object caption) {
        this.caption = caption;
    }

    @Override
    public String toString() {
        return value + "=" + caption;
    }
}
