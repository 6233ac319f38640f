// Replacement for a sibling module: reads application parameters from their records in the store.
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ParamUtil {

    /**
     * The value of an application's parameter: the field of that name on the bos_appparam record
     * whose appid is the application's id, e.g. {"appid": "0DUM2+6E41IA", "orderratio": ",1,2,5,"};
     * null when the record or the field is missing.
     */
    public static Object getParamObj(String appId, String paramKey) {
        DynamicObject param = BusinessDataServiceHelper.loadSingle("bos_appparam", "id," + paramKey,
                new QFilter[] {new QFilter("appid", "=", appId)});
        return param == null || !param.containsProperty(paramKey) ? null : param.get(paramKey);
    }
}
