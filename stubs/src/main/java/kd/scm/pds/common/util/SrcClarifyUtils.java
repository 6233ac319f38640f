// Replacement for a sibling module: project members, scorers and their conflict-of-interest clarification.
package kd.scm.pds.common.util;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SrcClarifyUtils {

    /** Copies number, department, position, phone and email of the user (bos_user) onto the row. */
    public static void setUserInfo(DynamicObject userObj, long userId) {
        DynamicObject user = QueryServiceHelper.queryOne("bos_user",
                "number,entryentity.dpt dept,entryentity.position position,phone,email",
                new QFilter("id", "=", userId).toArray());
        if (user == null) {
            return;
        }
        for (String field : new String[] {"number", "dept", "position", "phone", "email"}) {
            userObj.set(field, user.get(field));
        }
    }

    /**
     * Adds every scorer of the project's config rows (entity configF7, field "scorer") that is not
     * yet a member to the project's component refComp (parentid = project) as a row of "entryentity".
     */
    public static void addScorerToReference(String configF7, long projectId, String refComp) {
        QFilter configFilter = new QFilter("billid", "=", projectId).or("project", "=", projectId);
        Set<Long> scorerIds = new LinkedHashSet<>();
        for (DynamicObject config : BusinessDataServiceHelper.load(configF7, "scorer", configFilter.toArray())) {
            for (Object scorer : MemoryStore.values(config, "scorer")) {
                if (DynamicObject.toLong(scorer) != 0L) {
                    scorerIds.add(DynamicObject.toLong(scorer));
                }
            }
        }
        if (scorerIds.isEmpty()) {
            return;
        }
        DynamicObject refObj = BusinessDataServiceHelper.loadSingle(refComp, "id",
                new QFilter("parentid", "=", projectId).toArray());
        if (refObj == null) {
            refObj = BusinessDataServiceHelper.newDynamicObject(refComp);
            refObj.set("parentid", String.valueOf(projectId));
            refObj.set("pentitykey", "src_project");
            refObj.set("entitykey", refComp);
        }
        for (DynamicObject row : refObj.getDynamicObjectCollection("entryentity")) {
            scorerIds.remove(row.getLong("bidder"));
        }
        for (Long scorerId : scorerIds) {
            DynamicObject row = refObj.getDynamicObjectCollection("entryentity").addNew();
            DynamicObject user = new DynamicObject(new DynamicObjectType("bos_user"));
            user.set("id", scorerId);
            row.set("bidder", user);
            row.set("entrystatus", "A");
            row.set("isclarify", "0");
        }
        SaveServiceHelper.save(new DynamicObject[] {refObj});
    }

    /**
     * Whether the user may go on in the project: every clarification of the user's memberships
     * (src_memberclarify) is done and declares no conflict of interest (isbenifit).
     * {"succed": Boolean, "message": String}.
     */
    public static Map<String, Object> getClarifyStatus(long projectId, long userId) {
        Map<String, Object> result = new HashMap<>(2);
        QFilter filter = new QFilter("project", "=", projectId).and("bidder", "=", userId);
        String message = "";
        for (DynamicObject row : QueryServiceHelper.query("src_memberclarify", "isclarify,isbenifit", filter.toArray())) {
            if (!row.getBoolean("isclarify")) {
                message = ResManager.loadKDString("请先完成利益回避澄清。", "SrcClarifyUtils_0", "scm-pds-common");
                break;
            }
            if (row.getBoolean("isbenifit")) {
                message = ResManager.loadKDString("您与本项目存在利益关系，需回避。", "SrcClarifyUtils_1", "scm-pds-common");
                break;
            }
        }
        result.put("succed", message.isEmpty());
        result.put("message", message);
        return result;
    }
}
