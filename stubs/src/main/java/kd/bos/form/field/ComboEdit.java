// Stand-in for the host platform: the edit control of a drop-down field; it remembers its items.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ComboEdit extends FieldEdit {

    private List<ComboItem> comboItems = new ArrayList<>();

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
        getProperties().put("comboitems", comboItems);
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
