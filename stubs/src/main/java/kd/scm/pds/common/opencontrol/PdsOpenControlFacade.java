// Replacement for a sibling module: creates the bid-open and decryption tasks of an open-controlled project.
package kd.scm.pds.common.opencontrol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;

public class PdsOpenControlFacade {

    /**
     * Gives each user of the open roles a pds_bidopendetail task and each user of the encrypt roles
     * a pds_encryptdetail task for the project, unless the user has one already.
     */
    public static void createControlDetail(ExtPluginContext context) {
        Map<String, Set<Long>> openRoleMap = new HashMap<>();
        Map<String, Set<Long>> encryptRoleMap = new HashMap<>();
        PdsOpenControlUtils.getSchemeRoleMap(context.getProjectId(), openRoleMap, encryptRoleMap);
        createTasks(context, openRoleMap, "pds_bidopendetail");
        createTasks(context, encryptRoleMap, "pds_encryptdetail");
    }

    private static void createTasks(ExtPluginContext context, Map<String, Set<Long>> roleMap, String entityName) {
        List<DynamicObject> tasks = new ArrayList<>();
        for (Map.Entry<String, Set<Long>> role : roleMap.entrySet()) {
            for (Long userId : role.getValue()) {
                QFilter filter = new QFilter("project", "=", context.getProjectId()).and("bidder", "=", userId);
                if (QueryServiceHelper.exists(entityName, filter.toArray())) {
                    continue;
                }
                DynamicObject task = BusinessDataServiceHelper.newDynamicObject(entityName);
                task.set("project", context.getProjectObj());
                task.set("bidder", PdsOpenControlUtils.userRef(userId));
                task.set("role", role.getKey());
                task.set("billstatus", "A");
                task.set("sourceentity", context.getEntityId());
                tasks.add(task);
            }
        }
        SaveServiceHelper.save(tasks.toArray(new DynamicObject[0]));
    }
}
