/*
 * Finds the sourcing projects in which the current user is a member holding a business role tied
 * to a given business object. Both methods first query pds_bizrole for roles whose entries list
 * the entity key. They then query the src_project_man member entries, filtered by the current
 * user, those roles and a set of entry statuses. The list method returns parent ids across all
 * projects. The permission method checks one project only and can be skipped through the
 * isbidderauth parameter.
 */
package kd.scm.src.common.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ParamUtil;

/**
 * Description    寻源项目成员操作类
 *
 */
public class SrcProjectMemberUtil {
    /**
     * Entry status codes accepted when listing member projects; hasBillPermission uses its own
     * narrower local set instead.
     */
    private static final String[] entryStatus = new String[]{"A", "C", "D", "E"};

    /**
     * 获取寻源项目成员列表ID
     * @param entityKey
     * @return  寻源项目成员列表ID
     */
    public static List<Long> getProjMemberIDListByBizObj(String entityKey) {
        // 获取指定业务对象的业务角色列表
        QFilter roleFilter = new QFilter("entryentity.bizobject", "=", entityKey);
        DynamicObjectCollection roleCols = QueryServiceHelper.query("pds_bizrole", "id", new QFilter[]{roleFilter});
        List<Long> roleIdList = DynamicObjectUtil.col2ListId(roleCols, "id");

        // 根据当前用户及角色列表查询寻源项目成员列表
        QFilter memberFilter = new QFilter("entryentity.bidder", "=", RequestContext.get().getCurrUserId());
        memberFilter.and("entryentity.bizrole", "in", roleIdList);
        memberFilter.and("entryentity.entrystatus", "in", entryStatus);
        DynamicObjectCollection projectMemCols = QueryServiceHelper.query("src_project_man", "parentid", new QFilter[]{memberFilter});
        // Each returned row yields one id and no distinct step is applied, so repeated parent ids
        // are kept.
        List<Long> projectMemberIdList = projectMemCols.stream().map(row -> Long.valueOf(row.getString("parentid"))).collect(Collectors.toList());
        return projectMemberIdList;
    }

    /**
     * 判断是否有单据权限
     * @param entityKey 寻源单据标识，如：src_quotingrecord
     * @param projectId 寻源项目ID
     * @return 有权限返回true，否则返回false
     */
    public static boolean hasBillPermission(String entityKey, Object projectId) {
        // Passing null makes the three-argument overload read the system parameter itself.
        return hasBillPermission(entityKey, projectId, null);
    }


    /**
     * 判断是否有单据权限
     * @param entityKey 寻源单据标识，如：src_quotingrecord
     * @param projectId 寻源项目ID
     * @param isbidderauth 寻源专家权限，如果为false则无需判断专家权限，返回true
     * @return 有权限返回true，否则返回false
     */
    public static boolean hasBillPermission(String entityKey, Object projectId, Object isbidderauth) {
        if(null == isbidderauth) {
            // The parameter is fetched only when the caller gives no value; if it is still null,
            // the check below carries on as if expert permission were enabled.
            isbidderauth = ParamUtil.getParamObj("0DUM2+6E41IA", "isbidderauth");
        }

        // 系统参数isbidderauth为false，无需进行专家权限判断
        if(null != isbidderauth && !(boolean) isbidderauth) {
            return true;
        }

        // 获取指定业务对象的业务角色列表
        QFilter roleFilter = new QFilter("entryentity.bizobject", "=", entityKey);
        DynamicObjectCollection roleCols = QueryServiceHelper.query("pds_bizrole", "id", new QFilter[]{roleFilter});
        List<Long> roleIdList = DynamicObjectUtil.col2ListId(roleCols, "id");

        // 根据当前用户及角色列表查询寻源项目成员列表
        QFilter memberFilter = new QFilter("entryentity.bidder", "=", RequestContext.get().getCurrUserId());
        memberFilter.and("entryentity.bizrole", "in", roleIdList);

        // This local array shadows the field, so this check accepts only statuses A and C.
        String[] entryStatus = {"A", "C"};
        memberFilter.and("entryentity.entrystatus", "in", entryStatus);
        // The project id is compared as text, e.g. a Long 123 becomes "123", so it must match the
        // stored id form.
        memberFilter.and("parentid", "=", String.valueOf(projectId));
        return QueryServiceHelper.exists("src_project_man",  new QFilter[]{memberFilter});
    }
}
