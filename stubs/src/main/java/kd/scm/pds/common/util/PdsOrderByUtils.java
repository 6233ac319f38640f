// Replacement for a sibling module: configured sort orders of query results.
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * A sort order is a record of entity pds_orderby: number (the key, e.g. "orderby001") and entry
 * rows (in order) of fieldkey and sorttype ("asc" or "desc").
 */
public class PdsOrderByUtils {

    /** The order-by text of the numbered sort order, e.g. "package.number asc, seq asc"; "" when none. */
    public static String getOrderByString(String number) {
        DynamicObject orderBy = BusinessDataServiceHelper.loadSingle("pds_orderby", "id", new QFilter("number", "=", number).toArray());
        StringBuilder text = new StringBuilder();
        if (orderBy == null) {
            return "";
        }
        for (DynamicObject row : orderBy.getDynamicObjectCollection("entryentity")) {
            if (row.getString("fieldkey").trim().isEmpty()) {
                continue;
            }
            String sortType = "desc".equalsIgnoreCase(row.getString("sorttype").trim()) ? "desc" : "asc";
            text.append(text.length() == 0 ? "" : ", ").append(row.getString("fieldkey").trim()).append(' ').append(sortType);
        }
        return text.toString();
    }
}
