// Stand-in for the host platform: permission checks; granted unless the store holds a denial.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

/**
 * Denials are records of entity "perm_denied": user (id), and optionally org (id), entity (entity
 * number) and permitem (permission item id). A field left empty matches any value.
 */
public class PermissionServiceHelper {

    private static final String DENIED = "perm_denied";

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return !denied(userId, null, entityNum, permItemId);
    }

    /** 1 when granted, 0 when denied. */
    public static int checkPermission(long userId, long orgId, String appId, String entityNum, String permItemId) {
        return denied(userId, orgId, entityNum, permItemId) ? 0 : 1;
    }

    /** The orgs of the store (entity bos_org) in which the user is not denied the permission. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject org : MemoryStore.get().records("bos_org")) {
            long orgId = DynamicObject.toLong(org.getPkValue());
            if (!denied(userId, orgId, entityNum, permItemId)) {
                orgIds.add(orgId);
            }
        }
        return new HasPermOrgResult(orgIds);
    }

    private static boolean denied(long userId, Long orgId, String entityNum, String permItemId) {
        for (DynamicObject denial : MemoryStore.get().records(DENIED)) {
            if (DynamicObject.toLong(denial.get("user")) == userId
                    && (orgId == null || matches(denial.get("org"), orgId))
                    && matches(denial.get("entity"), entityNum)
                    && matches(denial.get("permitem"), permItemId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(Object denied, Object asked) {
        return denied == null || "".equals(denied) || QFilter.same(denied, asked);
    }
}
