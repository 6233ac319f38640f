// Stand-in for the host platform: a rich text editor control; its value is its text.
package kd.bos.form.control;

public class RichTextEditor extends Control {

    public String getText() {
        Object text = getValue();
        return text == null ? null : text.toString();
    }
}
