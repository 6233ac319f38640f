// Replacement for a sibling module: extension parameters read from their records in the store.
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * A parameter is a field of the record that holds it, named as the parameter (any case): flow
 * parameters on pds_flowconfig, scheme parameters on src_scheme, plug-in and filter parameters on
 * pds_extplugin / pds_extfilter. An unset field gives the caller's default.
 */
public class ExtParameterUtils {

    /** The parameter of the record of the entity with this id. The project id is not consulted. */
    public static Object getExtParameterValueById(String entity, long id, String name, Object defaultValue, long projectId) {
        return valueOf(BusinessDataServiceHelper.loadSingle(id, entity), name, defaultValue);
    }

    /** The parameter of the record with this number. */
    public static Object getExtParameterValueByNumber(String entity, String number, String name, Object defaultValue) {
        return valueOf(getExtParameterObjByNumber(entity, number), name, defaultValue);
    }

    /** The parameter of the first record whose plug-in class or number is the given one and that sets it. */
    public static Object getExtParameterValueByPluginname(String entity, String pluginName, String name, Object defaultValue) {
        for (DynamicObject record : MemoryStore.get().records(entity)) {
            if (pluginName != null && (pluginName.equals(record.getString("pluginname")) || pluginName.equals(record.getString("number")))
                    && record.get(name) != null) {
                return record.get(name);
            }
        }
        return defaultValue;
    }

    public static DynamicObject getExtParameterObjByNumber(String entity, String number) {
        return BusinessDataServiceHelper.loadSingle(entity, "id", new QFilter("number", "=", number).toArray());
    }

    public static boolean convertToBoolen(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString().trim()) || "true".equalsIgnoreCase(value.toString().trim()));
    }

    private static Object valueOf(DynamicObject record, String name, Object defaultValue) {
        Object value = record == null ? null : record.get(name);
        return value == null || "".equals(value) ? defaultValue : value;
    }
}
