// Stand-in for the host platform: a label control; its value is its text.
package kd.bos.form.control;

public class Label extends Control {

    public void setText(String text) {
        setValue(text);
    }

    public String getText() {
        return (String) getValue();
    }
}
