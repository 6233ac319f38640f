// Replacement for a sibling module: which users may not be chosen as experts of a project.
package kd.scm.pds.common.expertfilter.selecttool;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PdsExpertSelectUtils {

    /** The users of disabled experts (pds_expert records whose enable is not "1"). */
    public static Set<Long> getExcludedUserIds(ExpertContext context) {
        Set<Long> userIds = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("pds_expert", "user.id",
                new QFilter("enable", "!=", "1").toArray())) {
            userIds.add(row.getLong("user.id"));
        }
        return userIds;
    }
}
