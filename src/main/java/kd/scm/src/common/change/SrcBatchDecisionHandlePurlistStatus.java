/*
 * Change handler that sets the "isdecision" flag on purchase list entries named by a change bill.
 * It takes the source entry ids from the "src_decision_purlist" component. It loads the matching
 * src_purlistf7 records of the same project and sets the flag to false on unaudit and true
 * otherwise, then saves them. If none match, it returns the initial failure result.
 */
package kd.scm.src.common.change;

import java.util.Set;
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
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 【变更类型】批量采购确定:更新采购清单状态
 *
 */
public class SrcBatchDecisionHandlePurlistStatus implements IDataHandleService {

    /**
     * 设置序列化ID
     */
    private static final long serialVersionUID = 1L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult();
        String message = ResManager.loadKDString("变更失败", "SrcBatchDecisionHandlePurlistStatus_0", "scm-src-common", new Object[0]);
        result.setSuccess(false);
        result.setMessage(message);

        // 获取 变更单
        DynamicObject bidChangeObj = handleEvent.getObj();
        // 获取 【单据头】采购清单确定发生变更
        DynamicObject compObj = TemplateUtil.getCompData(bidChangeObj, "src_decision_purlist");
        DynamicObjectCollection rows = compObj.getDynamicObjectCollection("entryentity");
        // 获取出所有的采购清单
        Set<Long> entryIds = rows.stream().map(e -> e.getLong("srcentryid.id")).collect(Collectors.toSet());
        // 查询本项目下变更涉及的采购清单
        QFilter qfilter = new QFilter("project", "=", bidChangeObj.getLong("project.id")).and("id", "in", entryIds);
        DynamicObject[] purlistObjs = BusinessDataServiceHelper.load("src_purlistf7", "isdecision", qfilter.toArray());
        // No matching entry ends with the preset "change failed" result and no save.
        if (purlistObjs.length == 0) {
            return result;
        }

        boolean isDecision = true;
        // 反审核时置为未确定，否则置为已确定
        if ("unaudit".equals(handleEvent.getParams().get("opkey"))) {
            isDecision = false;
        }
        for (DynamicObject purlistObj : purlistObjs) {
            purlistObj.set("isdecision", isDecision);
        }

        SaveServiceHelper.save(purlistObjs);

        message = ResManager.loadKDString("变更成功", "SrcBatchDecisionHandlePurlistStatus_1", "scm-src-common", new Object[0]);
        result.setSuccess(true);
        result.setMessage(message);

        return result;
    }
}
