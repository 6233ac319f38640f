// Replacement for a sibling module: who handles the current node of a sourcing bill.
package kd.scm.pds.common.nodehandler;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The handlers of a bill are the members of its project (src_project_man rows, field bidder); a
 * project without members falls back to the bill's creator.
 */
public class PdsNodeUserUtils {

    /** The handling users, null when there is none. */
    public static List<DynamicObject> getNodeUserList(DynamicObject billObj) {
        long projectId = "src_project".equals(billObj.getDataEntityType().getName())
                ? DynamicObject.toLong(billObj.getPkValue()) : billObj.getLong("project.id");
        List<DynamicObject> users = new ArrayList<>();
        DynamicObject members = BusinessDataServiceHelper.loadSingle(projectId, "src_project_man");
        if (members != null) {
            for (DynamicObject row : members.getDynamicObjectCollection("entryentity")) {
                if (row.getDynamicObject("bidder") != null) {
                    users.add(row.getDynamicObject("bidder"));
                }
            }
        }
        if (users.isEmpty() && billObj.getDynamicObject("creator") != null) {
            users.add(billObj.getDynamicObject("creator"));
        }
        return users.isEmpty() ? null : users;
    }

    /** The handlers' names joined by "、", null when there is none. */
    public static String getNodeUserString(DynamicObject billObj) {
        List<DynamicObject> users = getNodeUserList(billObj);
        if (users == null) {
            return null;
        }
        StringJoiner names = new StringJoiner("、");
        for (DynamicObject user : users) {
            names.add(user.getString("name"));
        }
        return names.toString();
    }
}
