// Replacement for a sibling module: the roles that open bids and decrypt them, and their task holders.
package kd.scm.pds.common.opencontrol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.util.ExtParameterUtils;

/**
 * The open and encrypt roles are the flow configuration's extension parameters "openrole" and
 * "encryptrole" (role ids separated by commas). Role maps go from a role id to the users that hold
 * it among the project members (src_project_man rows: role, bidder).
 */
public class PdsOpenControlUtils {

    public static void getSchemeRoleMap(long projectId, Map<String, Set<Long>> openRoleMap,
            Map<String, Set<Long>> encryptRoleMap) {
        DynamicObject project = BusinessDataServiceHelper.loadSingle(projectId, "src_project");
        long flowId = project == null ? 0L : project.getLong("srctype.id");
        fillRoleMap(projectId, flowId, "openrole", openRoleMap);
        fillRoleMap(projectId, flowId, "encryptrole", encryptRoleMap);
    }

    private static void fillRoleMap(long projectId, long flowId, String param, Map<String, Set<Long>> roleMap) {
        Object roles = ExtParameterUtils.getExtParameterValueById("pds_flowconfig", flowId, param, "", projectId);
        for (String role : String.valueOf(roles).split(",")) {
            if (!role.trim().isEmpty()) {
                roleMap.put(role.trim(), new HashSet<>());
            }
        }
        DynamicObject members = BusinessDataServiceHelper.loadSingle(projectId, "src_project_man");
        if (members == null) {
            return;
        }
        for (DynamicObject row : members.getDynamicObjectCollection("entryentity")) {
            Set<Long> users = roleMap.get(row.getString("role.id"));
            if (users != null && row.getLong("bidder.id") != 0L) {
                users.add(row.getLong("bidder.id"));
            }
        }
    }

    /** From the member-change rows (role, bidder, newbidder): role -> old user -> new user, for the given roles only. */
    public static void getRoleUserMap(DynamicObject proManChgObj, Map<String, Set<Long>> openRoleMap,
            Map<String, Set<Long>> encryptRoleMap, Map<String, Map<Long, Long>> openRoleUserMap,
            Map<String, Map<Long, Long>> encryptRoleUserMap) {
        for (DynamicObject row : proManChgObj.getDynamicObjectCollection("entryentity")) {
            long newUser = row.getLong("newbidder.id");
            if (newUser == 0L) {
                continue;
            }
            String role = row.getString("role.id");
            long oldUser = row.getLong("bidder.id");
            if (openRoleMap.containsKey(role)) {
                openRoleUserMap.computeIfAbsent(role, k -> new HashMap<>()).put(oldUser, newUser);
            }
            if (encryptRoleMap.containsKey(role)) {
                encryptRoleUserMap.computeIfAbsent(role, k -> new HashMap<>()).put(oldUser, newUser);
            }
        }
    }

    /** Hands the project's tasks of the entity (pds_bidopendetail, pds_encryptdetail) from the old users to the new. */
    public static void updateBidder(long projectId, Map<String, Map<Long, Long>> roleUserMap, String entityName) {
        Map<Long, Long> userMap = new HashMap<>();
        for (Map<Long, Long> users : roleUserMap.values()) {
            userMap.putAll(users);
        }
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject task : BusinessDataServiceHelper.load(entityName, "bidder",
                new QFilter("project", "=", projectId).toArray())) {
            Long newUser = userMap.get(task.getLong("bidder.id"));
            if (newUser != null) {
                task.set("bidder", userRef(newUser));
                changed.add(task);
            }
        }
        SaveServiceHelper.save(changed.toArray(new DynamicObject[0]));
    }

    /** A reference to the user record of this id. */
    static DynamicObject userRef(long userId) {
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        user.set("id", userId);
        return user;
    }
}
