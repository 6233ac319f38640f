// Replacement for a sibling module: the rows selected in a bill list ("billlistap").
package kd.scm.pds.common.util;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;

public class ListSelectUtils {

    private static final String LIST_KEY = "billlistap";

    /** The entry row ids of the selected rows; a row selected without entry gives its bill id. */
    public static Set<Long> getListSelectEntryPrimaryKeys(IFormView view) {
        Set<Long> ids = new LinkedHashSet<>();
        for (ListSelectedRow row : getSelectedRows(view)) {
            Object id = row.getEntryPrimaryKeyValue() == null ? row.getPrimaryKeyValue() : row.getEntryPrimaryKeyValue();
            ids.add(DynamicObject.toLong(id));
        }
        return ids;
    }

    /** The bill id of the first selected row; 0 when nothing is selected. */
    public static long selectOne(IFormView view) {
        Object[] ids = getSelectedRows(view).getPrimaryKeyValues();
        return ids.length == 0 ? 0L : DynamicObject.toLong(ids[0]);
    }

    private static ListSelectedRowCollection getSelectedRows(IFormView view) {
        BillList list = view.getControl(LIST_KEY);
        return list == null ? new ListSelectedRowCollection() : list.getSelectedRows();
    }
}
