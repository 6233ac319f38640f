// Replacement for a sibling module: permission checks bound to the organisation of a bill.
package kd.scm.pds.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class CheckPermission4OrgUtils {

    /**
     * Whether the current user holds the permission item on the entity in the org of the given
     * bill; a bill without org (or not stored) is checked without org.
     */
    public static boolean checkPermission4Org(String entityName, String billId, String appId, String permItemId) {
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject bill = QueryServiceHelper.queryOne(entityName, "org", new QFilter("id", "=", billId).toArray());
        long orgId = bill == null ? 0L : bill.getLong("org");
        if (orgId == 0L) {
            return PermissionServiceHelper.checkPermission(userId, appId, entityName, permItemId);
        }
        return PermissionServiceHelper.checkPermission(userId, orgId, appId, entityName, permItemId) == 1;
    }
}
