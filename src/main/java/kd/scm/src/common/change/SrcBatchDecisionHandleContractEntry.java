/*
 * Change handler that creates or removes contract entries for the purchase lists named in a change
 * bill. It reads the rows of the "src_decision_purlist" component and collects their purchase list
 * ids. It then loads the referenced sourcing project and passes both in an ExtPluginContext to
 * SrcContractUtils. An "audit" operation creates entries, and any other operation key deletes
 * them.
 */
package kd.scm.src.common.change;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.contract.SrcContractUtils;

/**
 * 【变更类型】中标变更:根据变更单确定合同分录行
 *
 */
public class SrcBatchDecisionHandleContractEntry implements IDataHandleService {

    /**
     * 设置序列化ID
     */
    private static final long serialVersionUID = 1L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        // The result starts as a failure, so an exception thrown before the end leaves this state
        // rather than a success.
        HandleResult result = new HandleResult();
        String message = ResManager.loadKDString("变更失败", "SrcBatchDecisionHandleContractEntry_0", "scm-src-common", new Object[0]);
        result.setSuccess(false);
        result.setMessage(message);

        DynamicObject bidChangeObj = handleEvent.getObj();
        // 获取 【单据头】采购清单确定发生变更
        DynamicObject compObj = TemplateUtil.getCompData(bidChangeObj, "src_decision_purlist");
        DynamicObjectCollection rows = compObj.getDynamicObjectCollection("entryentity");
        // 获取出所有的采购清单
        Set<Long> purlistIds = rows.stream().map(e -> e.getLong("srcentryid.purlist.id")).collect(Collectors.toSet());

        ExtPluginContext context = new ExtPluginContext();
        // 获取 【引用主体】寻源项目
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project")), "src_project");
        context.setBillObj(projectObj);
        context.setPurlistIds(purlistIds);
        // 审核时生成合同分录，其他操作时删除合同分录
        if ("audit".equals(handleEvent.getParams().get("opkey"))) {
            SrcContractUtils.createContractEntry(context);
        } else {
            SrcContractUtils.deleteContractEntry(context);
        }

        message = ResManager.loadKDString("变更成功", "SrcBatchDecisionHandleContractEntry_1", "scm-src-common", new Object[0]);
        result.setSuccess(true);
        result.setMessage(message);
        return result;
    }
}
