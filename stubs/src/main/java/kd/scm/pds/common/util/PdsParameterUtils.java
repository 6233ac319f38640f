// Replacement for a sibling module: sourcing system and flow parameters.
package kd.scm.pds.common.util;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.util.ParamUtil;

/**
 * System parameters come from ParamUtil (application "0DUM2+6E41IA"); the invitation switch is
 * the flow parameter "isinvite" of the bill's flow config (pds_flowconfig, via srctype).
 */
public class PdsParameterUtils {

    private static final String APP = "0DUM2+6E41IA";

    /** The result values that count as won: system parameter "orderratio", by default ",1,2,5,". */
    public static Set<String> getOrderRatioResultValueSet() {
        Object value = ParamUtil.getParamObj(APP, "orderratio");
        Set<String> values = new LinkedHashSet<>();
        for (String item : String.valueOf(value == null ? ",1,2,5," : value).split(",")) {
            if (!item.trim().isEmpty()) {
                values.add(item.trim());
            }
        }
        return values;
    }

    /** The winning result values of a decision: the same parameter as the order ratio. */
    public static Set<String> getResultValueSet() {
        return getOrderRatioResultValueSet();
    }

    public static boolean isInviteByParam(DynamicObject billObj) {
        DynamicObject flow = billObj.getDynamicObject("srctype");
        long flowId = flow == null ? billObj.getLong("srctype_id") : PdsCommonUtils.object2Long(flow.getPkValue());
        return ExtParameterUtils.convertToBoolen(
                ExtParameterUtils.getExtParameterValueById("pds_flowconfig", flowId, "isinvite", false, PdsCommonUtils.object2Long(billObj.getPkValue())));
    }
}
