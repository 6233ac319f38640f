// Replacement for a sibling module: state of the qualification (aptitude) envelopes of a project.
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PdsAptitudeUtils {

    /**
     * Whether an envelope of the bill's project has been opened for the open flag openType
     * (e.g. "isaptopen", "istecopen"): a package (src_bidopenpackage) or a supplier
     * (src_supplieropen) of the project (billid = the bill's id) carries the flag.
     */
    public static boolean isOpenApt(DynamicObject billObj, String openType) {
        if (billObj == null) {
            return false;
        }
        QFilter filter = new QFilter("billid", "=", billObj.getPkValue()).and(openType, "=", "1");
        return QueryServiceHelper.exists("src_bidopenpackage", filter.toArray())
                || QueryServiceHelper.exists("src_supplieropen", filter.toArray());
    }
}
