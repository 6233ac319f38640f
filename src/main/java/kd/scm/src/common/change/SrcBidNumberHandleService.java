/*
 * Applies a bid-package change to the project's order ratios and its decision. It takes the new
 * order ratios from the change's src_ratiochg component and writes them onto the matching
 * src_purlistf7 rows. It then reruns the decision calculations and rebuilds the decision's
 * contract-party entries. The steps run in that order because the contract entries are rebuilt
 * from the recalculated decision. A localized success message is returned, and no branch reports
 * failure.
 */
package kd.scm.src.common.change;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.calc.SrcGlobalCalcContext;
import kd.scm.src.common.calc.ratio.SrcRatioFacade;
import kd.scm.src.common.calc.total.SrcTotalFacade;
import kd.scm.src.common.contract.SrcContractUtils;

/**
 * @Description 标包变更数据块处理
 */
public class SrcBidNumberHandleService implements IDataHandleService {

    private static final long serialVersionUID = 1L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult();

        DynamicObject bidChangeObj = handleEvent.getObj();
        DynamicObject purlistObjects = TemplateUtil.getCompData(
                bidChangeObj, "src_ratiochg");// 新 采购清单列表 分录新的比例字段一样
        DynamicObjectCollection purCollections = purlistObjects.getDynamicObjectCollection("entryentity");
        // Keys each new ratio by its source entry id, and a null srcentryid becomes key 0. For
        // example, an entry with srcentryid "1001" and orderrationew "40" yields {1001=40}.
        // Collectors.toMap throws IllegalStateException when two entries share a source id, and
        // throws NullPointerException when an orderrationew value is null.
        Map<Long, String> purMap = purCollections.stream().collect(Collectors
                .toMap(obj -> Optional.ofNullable(obj.getString("srcentryid")).map(Long::parseLong)
                                .orElse(0L),
                        obj -> obj.getString("orderrationew")));
        DynamicObject project = bidChangeObj.getDynamicObject("project");
        project.getString("billno");
        long projectId = bidChangeObj.getDynamicObject("project").getLong("id");
        // Only rows of this project whose entryid is among the map's keys are loaded, so each
        // loaded row has a ratio to receive.
        DynamicObject[] purlistF7Cols = BusinessDataServiceHelper.load(
                "src_purlistf7", "id,entryid,orderratio",
                new QFilter[] { new QFilter("project.id", "=", projectId)
                        .and("entryid", "in", purMap.keySet()) });
        for (DynamicObject purlistF7Col : purlistF7Cols) {
            purlistF7Col.set("orderratio", purMap.get(purlistF7Col.getLong("entryid")));
        }
        SaveServiceHelper.save(purlistF7Cols);

        // 查询定标信息
        DynamicObject decProject = BusinessDataServiceHelper.loadSingle(projectId, "src_decision");
        // The decision is loaded under the project's own id. Its supplier summary comes from the
        // src_decisionsum_sup component, or from src_decisionsup_quick when that returns null.
        DynamicObject supplierCols = TemplateUtil.getComponentData(decProject.getString("id"), "src_decisionsum_sup");

        if (null == supplierCols) {
            supplierCols = TemplateUtil.getComponentData(decProject.getString("id"), "src_decisionsup_quick");
        }

        // A sumtype of "1" selects the ratio rule, which runs before the total calculation. The
        // total calculation runs in every case.
        String sumtype = supplierCols.getString("sumtype");

        SrcGlobalCalcContext globalContext = new SrcGlobalCalcContext();
        globalContext.setIsAllowSynthCalc(1);
        // 比例规则
        if ("1".equals(sumtype)) {
            SrcRatioFacade.getInstance().calculate("src_decision",
                    decProject.getLong("id"), globalContext, Boolean.FALSE);
        }
        // 总分规则

        SrcTotalFacade.getInstance().calculate("src_decision",
                decProject.getLong("id"), globalContext, Boolean.FALSE);

        // 执行 定标接口 合同方分录的联动
        ExtPluginContext context = new ExtPluginContext();
        context.setBillObj(decProject);
        // Deletion comes before creation, so the contract-party entries are rebuilt from the
        // recalculated decision instead of being added next to the old ones.
        SrcContractUtils.deleteContractEntry(context);
        SrcContractUtils.createContractEntry(context);

        String message = ResManager.loadKDString("变更成功", "SrcBidNumberHandleService_0",
                "scm-src-common", new Object[0]);
        result.setSuccess(true);
        result.setMessage(message);

        return result;
    }
}
