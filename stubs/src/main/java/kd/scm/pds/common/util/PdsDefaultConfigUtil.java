// Replacement for a sibling module: configured default values of bill fields.
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Defaults are records of entity pds_defaultconfig: entitykey (bill), compkey (component),
 * fieldkey and defaultvalue.
 */
public class PdsDefaultConfigUtil {

    /**
     * The field's value on the object when it holds one (not blank, not zero); else the configured
     * default of the bill's component field; else the given default.
     */
    public static Object getDefaultValue(DynamicObject obj, String entityKey, String compKey, String fieldKey, Object defaultValue) {
        if (obj != null && PdsCompConfigUtil.isValidate(obj.get(fieldKey), fieldKey)) {
            return obj.get(fieldKey);
        }
        QFilter filter = new QFilter("entitykey", "=", entityKey).and("compkey", "=", compKey).and("fieldkey", "=", fieldKey);
        DynamicObject config = QueryServiceHelper.queryOne("pds_defaultconfig", "defaultvalue", filter.toArray());
        if (config != null && !config.getString("defaultvalue").trim().isEmpty()) {
            return config.getString("defaultvalue").trim();
        }
        return defaultValue;
    }
}
