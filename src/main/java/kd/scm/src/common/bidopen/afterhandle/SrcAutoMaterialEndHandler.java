/*
 * Runs after bid opening and, when an end scheme applies to items of the project that are not yet
 * ended and are still in an active status, raises a bid-change bill and takes it through submit
 * and audit. process builds a context from the src_project record. isNeedChange then decides
 * whether to go on and stores the scheme id, number and item ids. initValueMap adds the change
 * bill field values under src_bidchange, and only after that is a change bill reused or created.
 * The ExtPluginContext is the single state carried between these steps.
 */
package kd.scm.src.common.bidopen.afterhandle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsPurlistUtils;
import kd.scm.src.common.bidopen.ISrcBidOpenAfterHandler;
import kd.scm.src.common.bidopen.SrcBidOpenContext;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 开标后，若报价供应商数不符合要求，自动流标型流标
 */
public class SrcAutoMaterialEndHandler implements ISrcBidOpenAfterHandler {

    private static final long serialVersionUID = 1L;

    /**
     * Returns without touching any bill when isNeedChange reports false, so a project with no
     * matching scheme or no qualifying item produces no change bill.
     */
    @Override
    public void process(SrcBidOpenContext args) {
        ExtPluginContext context = this.createChangeContext(args);
        if (!this.isNeedChange(context)) {
            return;
        }
        this.initValueMap(context);
        // An existing change bill for the context is reused; a new one is created only when the
        // lookup returns null.
        DynamicObject changeObj = SrcBidChangeUtil.getBidChangeBill(context);
        if (null == changeObj) {
            changeObj = SrcBidChangeUtil.createBidChangeBill(context);
        }

        // Submit is issued before audit on the same object, so the bill passes through both
        // operations in that order.
        PdsCommonUtils.doOperation(changeObj, "submit");   // 提交变更单据
        PdsCommonUtils.doOperation(changeObj, "audit");  // 审核变更单据

    }

    /**
     * 创建上下文
     * @param args：开标上下文
     * @return
     */
    public ExtPluginContext createChangeContext(SrcBidOpenContext args) {
        // The project is loaded once here and shared through the context, so later steps read org,
        // biztype and entity name from this object.
        ExtPluginContext context = new ExtPluginContext();
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(args.getProjectId(), "src_project");
        context.setProjectObj(projectObj);
        context.setProjectId(args.getProjectId());
        return context;
    }

    /**
     * 判断是否需要变更为流标型流标
     *
     * @param context:变更上下文
     */
    public boolean isNeedChange(ExtPluginContext context) {
        // 1.获取规则
        long schemeId = SchemeFilterUtils.getFirstSchemeId(context.getProjectObj(), "src_materialend_scheme", null);
        // A scheme id of 0 means no src_materialend_scheme matched the project, and the handler
        // stops.
        if (schemeId == 0) {
            return false;
        }
        DynamicObject schemeObj = BusinessDataServiceHelper.loadSingle(schemeId, "pds_extfilter");
        String number = schemeObj.getString("number");
        // 2 通过规则获取标的ID
        Map<String, Object> paramMap = new HashMap<>(1);
        paramMap.put("number", number);
        // The scheme number is both the rule passed in and the only entry of paramMap, and the
        // returned ids are treated as the candidate item ids.
        List<Long> purlistIds = SchemeFilterUtils.getAllSchemeIds(context.getProjectObj(), number, paramMap);
        if (null == purlistIds || purlistIds.size() == 0) {
            return false;
        }
        Set<Long> endPurlisIds = PdsPurlistUtils.getPurilstEndIds(context.getProjectId());
        // Ended items are removed, and the rest are then checked against items in any of the six
        // statuses from to-quote through signed. Example: ids [1,2,3] with ended {2} become [1,3];
        // with valid {3,5} the intersection is {3}, so the change goes ahead.
        purlistIds.removeAll(endPurlisIds);
        Set<Long> validPurlisIds = PdsPurlistUtils.getValidPurilstIds(context.getProjectId(), PdsCommonUtils.buildSet(ProjectStatusEnums.TOQUOTE.getValue(), ProjectStatusEnums.QUOTED.getValue(),
                ProjectStatusEnums.OPENED.getValue(), ProjectStatusEnums.CLOSED.getValue(), ProjectStatusEnums.DECIDED.getValue(), ProjectStatusEnums.SIGNED.getValue()));

        // 3.判断是否需要变更
        boolean isValid = (PdsCommonUtils.getIntersectSet(new HashSet<>(purlistIds), validPurlisIds).size() > 0);

        if (null == purlistIds || purlistIds.size() == 0 || !isValid) {
            return false;
        }

        // 4.设置值（全局）
        context.setBillId(schemeId);
        // The stored purlist value is the whole list left after removal, [1,3] in the example, not
        // only the intersection.
        context.getParamMap().put("number", number);
        context.getParamMap().put("purlist", purlistIds);

        return true;
    }

    /**
     * 初始化值
     *
     * @param context：上下文
     */
    public void initValueMap(ExtPluginContext context) {
        // Builds the header values of the change bill. The map goes into getParamMap2 keyed by
        // src_bidchange, while the template id is also kept in getParamMap.
        Map<String, Object> valueMap = new HashMap<>(8);
        // 变更来源
        valueMap.put("changesource", "3");
        // 行业项目
        valueMap.put("project", context.getProjectId());
        // 变更模板
        long templateId = PdsCommonUtils.getBasedataIdByNumber("pds_tplconfig", "SYS080");
        valueMap.put("template", templateId);
        context.getParamMap().put("template", templateId);
        // The template record is loaded by the id found from its number and becomes the source
        // object of the context.
        DynamicObject changeType = BusinessDataServiceHelper.loadSingle(templateId, "pds_tplconfig");
        context.setSourceObj(changeType);
        // 变更原因
        valueMap.put("remark", ResManager.loadKDString("开标后报价供应商数不符合要求的标的自动进行流标。", "SrcAutoMaterialEndHandler_0", "scm-src-common", new Object[0]));
        // 业务类型
        valueMap.put("biztype", context.getProjectObj().getLong("biztype.id"));
        // 组织
        valueMap.put("org", context.getProjectObj().getLong("org.id"));

        // The current node is resolved from the loaded project's entity name, which is src_project
        // here.
        valueMap.put("currentnode", PdsCommonUtils.getNodeIdByEntityName(context.getProjectObj().getDataEntityType().getName()));
        context.getParamMap2().put("src_bidchange", valueMap);
    }
}
