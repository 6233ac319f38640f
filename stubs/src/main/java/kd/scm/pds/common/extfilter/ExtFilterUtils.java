// Replacement for a sibling module: builders of the common conditions that extension filters use.
package kd.scm.pds.common.extfilter;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class ExtFilterUtils {

    /** field = value, or field in values for a collection. */
    public static QFilter getStringFilter(String field, Object value) {
        return value instanceof Collection ? new QFilter(field, "in", value) : new QFilter(field, "=", value);
    }

    /** The base-data field names the record with this id. */
    public static QFilter getBaseDataFilter(String field, Object id) {
        return new QFilter(field, "=", id);
    }

    /** The multi-select base-data field holds the record with this id. */
    public static QFilter getMultiBaseDataFilter(String field, Object id) {
        return new QFilter(field + ".fbasedataid", "=", id);
    }

    /**
     * targetField within the dates in the object's fromField / toField (either may be empty); null
     * when both are empty.
     */
    public static QFilter getDateScopeFilter(DynamicObject obj, String fromField, String toField, String targetField) {
        Date from = obj.getDate(fromField);
        Date to = obj.getDate(toField);
        QFilter filter = null;
        if (from != null) {
            filter = new QFilter(targetField, ">=", from);
        }
        if (to != null) {
            QFilter toFilter = new QFilter(targetField, "<=", to);
            filter = filter == null ? toFilter : filter.and(toFilter);
        }
        return filter;
    }

    /** The id of the business node (pds_biznode) whose business object is the entity; 0 if none. */
    public static long getBizNodeId(String entityName) {
        DynamicObject node = QueryServiceHelper.queryOne("pds_biznode", "id",
                new QFilter("bizobject", "=", entityName).toArray());
        return node == null ? 0L : node.getLong("id");
    }

    /**
     * ANDs into the context's filter one condition per row of the filter record's "matchentry":
     * its "field" (of the filtered entity) equals the bill's value at "bizfield" (the same name
     * when blank).
     */
    public static void getFieldMatchQFilter(ExtFilterContext context, DynamicObject extFilterObj, DynamicObject billObj) {
        if (extFilterObj == null || billObj == null) {
            return;
        }
        for (DynamicObject row : extFilterObj.getDynamicObjectCollection("matchentry")) {
            String field = row.getString("field");
            if (field.isEmpty()) {
                continue;
            }
            String bizField = row.getString("bizfield").isEmpty() ? field : row.getString("bizfield");
            Object value = billObj.get(bizField);
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            QFilter filter = new QFilter(field, "=", value);
            context.setQfilter(context.getQfilter() == null ? filter : context.getQfilter().and(filter));
        }
    }

    /**
     * Whether the handler class, registered in pds_extplugin under the interface's name, applies
     * to the project's source type ("sourcetype") and source flow ("srctype"). A registration may
     * list source types ("sourcetype") and flows ("sourceflow"); an empty list, or no registration
     * at all, restricts nothing.
     */
    public static boolean isMatchSourceTypeAndSourceFlow(ExtFilterContext context, String className, String interfaceName) {
        QFilter filter = new QFilter("number", "=", interfaceName);
        filter.and("pluginname", "=", className);
        filter.and("enable", "=", "1");
        filter.and("status", "=", "C");
        DynamicObjectCollection records = QueryServiceHelper.query("pds_extplugin", "id", filter.toArray());
        if (records.isEmpty()) {
            return true;
        }
        DynamicObject projectObj = context.getProjectObj() != null ? context.getProjectObj() : context.getBillObj();
        Object sourceType = projectObj == null ? null : projectObj.get("sourcetype.id");
        Object sourceFlow = projectObj == null ? null : projectObj.get("srctype.id");
        for (DynamicObject record : records) {
            DynamicObject registration = BusinessDataServiceHelper.loadSingle(record.get("id"), "pds_extplugin");
            if (contains(registration, "sourcetype", sourceType) && contains(registration, "sourceflow", sourceFlow)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the multi-select field lists the id; an empty field lists everything. */
    private static boolean contains(DynamicObject record, String field, Object id) {
        List<Object> ids = MemoryStore.values(record, field);
        ids.removeIf(value -> value == null);
        return ids.isEmpty() || ids.stream().anyMatch(value -> QFilter.same(value, id));
    }
}
