// Replacement for a sibling module: organisations the current user may work in.
package kd.scm.pds.common.util;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class OrgAndUserUtils {

    /**
     * A business org in which the current user holds permission on the entity: the current org
     * when permitted, else the first permitted org; 0 when none. The org view type (e.g. "02",
     * purchase) is not modelled: every org of the store belongs to every view.
     */
    public static long getHasPermBizOrgId(String entityNum, String viewType) {
        long userId = RequestContext.get().getCurrUserId();
        List<Long> orgIds = PermissionServiceHelper.getAllPermOrgs(userId, null, entityNum, null).getHasPermOrgs();
        long currentOrg = RequestContext.get().getOrgId();
        if (orgIds.contains(currentOrg)) {
            return currentOrg;
        }
        return orgIds.isEmpty() ? 0L : orgIds.get(0);
    }
}
