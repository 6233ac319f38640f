// Stand-in for the host platform: the grid of a bill list; it holds the selected rows.
package kd.bos.list;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    /** The selected rows; callers (the runner) may add to it. */
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** The focused row: the first selected row, else an empty row. */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selectedRows.isEmpty() ? new ListSelectedRow() : selectedRows.get(0);
    }

    /** The type of the bills the list shows: the view's entity. */
    public MainEntityType getEntityType() {
        return new MainEntityType(getView().getEntityId());
    }
}
