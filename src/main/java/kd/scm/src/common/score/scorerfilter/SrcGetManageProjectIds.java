/*
 * Replaces the context's project set with the projects the current user can manage. The user must
 * sit in the project member table (src_memberclarify) under a managing business role, and the
 * roles depend on the basetype parameter. The result is the distinct project IDs from one query.
 * The facade's getManageProjectIds uses this plugin.
 */
package kd.scm.src.common.score.scorerfilter;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreContext;

public class SrcGetManageProjectIds implements ISrcScorerFilter {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcScoreContext context) {
        QFilter qfilters = new QFilter("bidder", "=", RequestContext.get().getCurrUserId());
        // 按业务类型确定可管理的业务角色
        Set<String> bizRoles = new HashSet<>(2);
        // SYS001 is always one of the roles. The second role depends on basetype. A missing
        // basetype defaults to "1", which falls through to SYS017.
        bizRoles.add("SYS001");
        String baseType =
                PdsCommonUtils.object2String(context.getParamMap().get("basetype"), "1");
        if (baseType.equals("4")) {
            bizRoles.add("SYS019");
        } else if (baseType.equals("7")) {
            bizRoles.add("SYS020");
        } else {
            bizRoles.add("SYS017");
        }
        qfilters.and("bizrole.number", "in", bizRoles);
        Set<Long> selectProjectIds = context.getProjectSet();
        // Projects chosen by the caller limit the query to those IDs. Otherwise any project whose
        // business status is at least the processed value counts.
        if (null != selectProjectIds && selectProjectIds.size() > 0) {
            qfilters.and("project", "in", selectProjectIds);
        } else {
            qfilters.and("project.bizstatus", ">=", ProcessStatusEnums.PROCESSED.getValue());
        }
        // 查询当前用户以上述角色参与的项目
        DynamicObjectCollection rows =
                QueryServiceHelper.query("src_memberclarify", "project.id", qfilters.toArray());
        Set<Long> projectIds = rows.stream().map(e -> e.getLong("project.id")).collect(Collectors.toSet());
        // The set is replaced, not merged. No matching rows leaves an empty set.
        context.setProjectSet(projectIds);
    }

}
