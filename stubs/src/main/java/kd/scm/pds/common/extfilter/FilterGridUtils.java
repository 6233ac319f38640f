// Replacement for a sibling module: reads the filter configured on an extension-filter record.
package kd.scm.pds.common.extfilter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FilterGridUtils {

    /** The enabled ("1"), audited ("C") records of the entity with this number, sorted by order. */
    public static DynamicObjectCollection getFilterRecords(String entityName, String number) {
        QFilter filter = new QFilter("number", "=", number);
        filter.and("enable", "=", "1");
        filter.and("status", "=", "C");
        return QueryServiceHelper.query(entityName,
                "id,number,pluginname,filter,description,orderby,filterfield,bizobject,basedata.number entitykey",
                filter.toArray(), "order");
    }

    /**
     * The filter of the first record with this number: "qfilter" (its "filter" field, a serialized
     * QFilter; null when blank), "description", "orderby", "filterfield", "bizobject", "entitykey"
     * (the number of its basedata entity) and "billid" (the record's id). Empty when none exists.
     */
    public static Map<String, Object> getQFilter(String entityName, String number) {
        Map<String, Object> map = new HashMap<>(8);
        DynamicObjectCollection records = getFilterRecords(entityName, number);
        if (records.isEmpty()) {
            return map;
        }
        DynamicObject record = records.get(0);
        String filter = record.getString("filter");
        map.put("qfilter", filter.trim().isEmpty() ? null : QFilter.fromSerializedString(filter));
        for (String key : new String[] {"description", "orderby", "filterfield", "bizobject", "entitykey"}) {
            Object value = record.get(key);
            map.put(key, value == null || value.toString().trim().isEmpty() ? null : value);
        }
        map.put("billid", record.get("id"));
        return map;
    }
}
