/*
 * Builds the query filter that picks matching schemes for a project, and picks a default scheme on
 * a form. Both getSchemeFilter entry points fill a PatternFilterContext with a project and rule
 * object, either from the open form and its parent or by loading them by project id. getQFilter
 * then applies the configured pds_extfilter grid, an optional field match, and each registered
 * IPatternFilter plugin in turn, each buildQFilter narrowing the context's filter.
 * setSchemeDefaultValue uses that filter to keep or replace the form's scheme value.
 */
package kd.scm.src.common.patternfilter;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extfilter.ExtFilterFactory;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extfilter.FilterGridUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 
 * description : 匹配方案-过滤规则工具类
 */
public class PatternFilterUtils {

    /**
     * 匹配方案过滤
     * 
     * @param view 表单
     * @return 过滤
     */
    public static QFilter getSchemeFilter(IFormView view) {
        PatternFilterContext context = new PatternFilterContext();
        context.setView(view);
        // Parameters must be read before getQFilter runs, since the plugins read the project and
        // rule already in the context.
        getFilterParameter(context);
        return getQFilter(context);
    }

    /**
     * 按项目ID获取匹配方案过滤，不依赖表单
     * 
     * @param projectId 项目ID
     * @return 过滤
     */
    public static QFilter getSchemeFilter(long projectId) {
        PatternFilterContext context = new PatternFilterContext();
        // 过滤参数
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, "src_project");
        context.setProjectObj(projectObj);
        // 项目规则
        DynamicObject winruleObj = BusinessDataServiceHelper.loadSingle(projectId, "src_project_rule");
        context.setRuleObj(winruleObj);
        // 组装匹配方案过滤
        return getQFilter(context);
    }

    private static QFilter getQFilter(PatternFilterContext context) {
        Map<String, Object> qfilterMap = FilterGridUtils.getQFilter("pds_extfilter",
            IPatternFilter.class.getSimpleName());

        context.setQfilter((QFilter)qfilterMap.get("qfilter"));
        if (!StringUtils.isBlank(qfilterMap.get("description"))) {
            context.setDescription(new StringBuilder(qfilterMap.get("description").toString()));
        }
        if (!StringUtils.isBlank(qfilterMap.get("description"))) {
            context.setDescription(new StringBuilder(qfilterMap.get("description").toString()));
        }
        // A missing orderby becomes an empty string.
        context.setOrderBy(PdsCommonUtils.object2String(qfilterMap.get("orderby"), ""));
        // 设置基础资料类型
        if (null != qfilterMap.get("entitykey")) {
            context.setBaseDataType(qfilterMap.get("entitykey").toString());
        }
        // 填写具体的过滤字段
        if (null != qfilterMap.get("filterfield")) {
            context.getParamMap().put("filterfield", qfilterMap.get("filterfield"));
        }
        // 配置了业务对象时按字段匹配组装过滤
        if (null != qfilterMap.get("bizobject") && null != context.getProjectObj()) {
            DynamicObject extFilterObj = BusinessDataServiceHelper.loadSingle(
                PdsCommonUtils.object2Long(qfilterMap.get("billid")), "pds_extfilter");
            ExtFilterUtils.getFieldMatchQFilter(context, extFilterObj, context.getProjectObj());
        }
        // pds_extfilter获取单据下已经配置好的过滤方案,即配置好的扩展插件信息
        List<IPatternFilter> extFilters = ExtFilterFactory.getInstance()
            .getExtFilterInstance("pds_extfilter", IPatternFilter.class.getSimpleName());
        if (null != extFilters && extFilters.size() > 0) {
            for (IPatternFilter extFilter : extFilters) {
                extFilter.buildQFilter(context);
            }
        }

        return context.getQfilter();
    }

    public static void setSchemeDefaultValue(IFormView view) {
        QFilter qfilter = PatternFilterUtils.getSchemeFilter(view);
        if (qfilter == null) {
            view.getModel().setValue("scheme", null);
            return;
        }
        // Rows sort by matchfield descending, then priority ascending, then newest modification,
        // so row 0 is the best match.
        String orderBy = "matchfield desc,priority,modifytime desc";
        DynamicObjectCollection rows =
            QueryServiceHelper.query("src_pattern", "id,number,matchfield,priority,modifytime",
                qfilter.toArray(), orderBy);
        if (null == rows || rows.size() == 0) {
            view.getModel().setValue("scheme", null);
            return;
        }
        // A zero id is handled as no current scheme.
        long schemeId = SrmCommonUtil.getPkValue(view.getModel().getDataEntity().getDynamicObject("scheme"));
        // 默认字段为空，取过滤字段排序第0条数据
        if (schemeId == 0) {
            view.getModel().setValue("scheme", rows.get(0).getLong("id"));
            return;
        }
        // 默认字段不在字段集合中，取过滤字段排序第0条数据
        if (rows.stream().noneMatch(row -> schemeId == row.getLong("id"))) {
            view.getModel().setValue("scheme", rows.get(0).getLong("id"));
            return;
        }
    }

    /**
     * 
     * 从父页面获取项目数据、从当前页面获取规则数据，作为过滤参数
     * 
     * @param context 封装获取数据
     */
    public static void getFilterParameter(PatternFilterContext context) {
        IFormView parentView = context.getView().getParentView();
        if (Objects.isNull(parentView)) {
            // Without a parent view the context keeps no project or rule, and the shown plugins
            // that need them return null.
            return;
        }
        // For parent bills listed by getNotProjectBill the project comes from their project field;
        // otherwise the parent's own data entity is taken as the project.
        if (PdsCommonUtils.getNotProjectBill().contains(parentView.getEntityId())) {
            context.setProjectObj(parentView.getModel().getDataEntity().getDynamicObject("project"));
        } else {
            context.setProjectObj(parentView.getModel().getDataEntity());
        }
        context.setRuleObj(context.getView().getModel().getDataEntity());
    }

}
