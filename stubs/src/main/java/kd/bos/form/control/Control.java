// Stand-in for the host platform: a control of a form; it remembers what it was told.
package kd.bos.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public class Control {

    private String key;

    private IFormView view;

    private Boolean visible;

    private Boolean enable;

    private Object value;

    private final Map<String, Object> properties = new LinkedHashMap<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    /** Visibility as last set; null if never set. */
    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Enabled state as last set; null if never set. */
    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** Enables or disables the control on one entry row; a negative row means the whole control. */
    public void setEnable(boolean enable, int rowIndex) {
        if (rowIndex < 0) {
            setEnable(enable);
        } else {
            properties.put("enable[" + rowIndex + "]", enable);
        }
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** Other settings the control was given (column headers, items, ...), by name. */
    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + key + ")";
    }
}
