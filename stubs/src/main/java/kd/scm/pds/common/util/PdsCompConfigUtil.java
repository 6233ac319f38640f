// Replacement for a sibling module: component configurations (pds_compconfig) and their field flags.
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * A pds_compconfig record configures one component (bizobject = component key); its entry rows
 * name a field (fieldkey, optionally entitykey) and carry the flags (iseditable, iswriteback, ...).
 * A bill reaches the config of a component through its tplentry row (tmp_bizobject = component
 * key, tmp_component = config id).
 */
public class PdsCompConfigUtil {

    private static final String COMP_CONFIG = "pds_compconfig";

    /** The fields of the bill's component whose flag has the value; null when the component has no config. */
    public static List<String> getPros(DynamicObject billObj, String compKey, String entryKey, String flagField, boolean flagValue) {
        DynamicObject config = null;
        for (DynamicObject row : billObj.getDynamicObjectCollection("tplentry")) {
            if (compKey.equals(row.getString("tmp_bizobject")) && row.getLong("tmp_component") != 0L) {
                config = BusinessDataServiceHelper.loadSingle(row.getLong("tmp_component"), COMP_CONFIG);
                break;
            }
        }
        if (config == null) {
            config = BusinessDataServiceHelper.loadSingle(COMP_CONFIG, "id", new QFilter("bizobject", "=", compKey).toArray());
        }
        return config == null ? null : getProsByCompConfig(config, compKey, entryKey, flagField, flagValue);
    }

    /** The field keys of the config's rows (of the entity, where a row names one) whose flag has the value. */
    public static List<String> getProsByCompConfig(DynamicObject compConfigObj, String entityId, String entryKey,
            String flagField, boolean flagValue) {
        List<String> fields = new ArrayList<>();
        if (compConfigObj == null) {
            return fields;
        }
        for (DynamicObject row : compConfigObj.getDynamicObjectCollection(entryKey)) {
            String entity = row.getString("entitykey");
            if (!entity.isEmpty() && !entity.equals(entityId)) {
                continue;
            }
            if (row.getBoolean(flagField) == flagValue && !row.getString("fieldkey").isEmpty()) {
                fields.add(row.getString("fieldkey"));
            }
        }
        return fields;
    }

    /** Whether a required field holds a value: not null, not blank, not zero, not an empty collection. */
    public static boolean isValidate(Object value, String fieldKey) {
        if (value == null) {
            return false;
        }
        if (value instanceof String) {
            return !((String) value).trim().isEmpty();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).signum() != 0;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof Collection) {
            return !((Collection<?>) value).isEmpty();
        }
        return true;
    }
}
