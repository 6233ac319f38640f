/*
 * Change handler that keeps a project's decision bill in step with the decided state of its opened
 * purchase list entries. On audit, the decision bill is submitted and audited when at least one
 * opened entry is decided and none is undecided. For any other operation, it is unaudited as soon
 * as one opened entry is undecided. Both helpers load the decision bill by the project id and skip
 * the operations when it is already in the target status.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 变更处理:根据寻源项目的明细页签是否确定的情况，调整确定单的状态
 *
 */
public class SrcBatchDecisionHanleDecisionStatus implements IDataHandleService {

    /**
     * 设置序列化ID
     */
    private static final long serialVersionUID = 1L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult();
        String message = ResManager.loadKDString("变更失败", "SrcBatchDecisionHanleDecisionStatus_0",
                "scm-src-common", new Object[0]);
        result.setSuccess(false);
        result.setMessage(message);

        // 获取 变更单
        DynamicObject bidChangeObj = handleEvent.getObj();
        // 获取 寻源项目Id
        long projectId = bidChangeObj.getLong("project.id");

        // Both filters look only at opened entries of this project and differ only in the
        // "isdecision" value.
        QFilter isDecisionFilter = new QFilter("project", "=", projectId)
                .and("entrystatus", "=", ProjectStatusEnums.OPENED.getValue()).and("isdecision", "=", "1");
        QFilter noDecisionFilter = new QFilter("project", "=", projectId)
                .and("entrystatus", "=", ProjectStatusEnums.OPENED.getValue())
                .and("isdecision", "=", "0");
        // Example on audit: entries flagged 1, 1 and 0 fail the second check, so the bill stays
        // unaudited; 1 and 1 audit it.
        if ("audit".equals(handleEvent.getParams().get("opkey"))) {
            boolean isExists = QueryServiceHelper.exists("src_purlistf7", isDecisionFilter.toArray());
            if (isExists) {
                // 存在【已确定】且不存在【未确定】时，调整确定单为已审核
                boolean noDecisionExit = QueryServiceHelper.exists("src_purlistf7",
                        noDecisionFilter.toArray());
                if (!noDecisionExit) {
                    decisionAudit(projectId);
                }
            }
        } else {
            // Any non-audit key takes this branch, including unaudit and a missing key.
            boolean noDecisionExit = QueryServiceHelper.exists("src_purlistf7", noDecisionFilter.toArray());
            if (noDecisionExit) {
                // 只要存在【未确定】，则反审核确定单
                decisionUnAudit(projectId);
            }
        }
        message = ResManager.loadKDString("变更成功", "SrcBatchDecisionHanleDecisionStatus_1", "scm-src-common",
                new Object[0]);
        result.setSuccess(true);
        result.setMessage(message);
        return result;
    }

    /**
     * The decision bill is loaded with the project id as its primary key and is expected to exist.
     */
    private void decisionAudit(long projectId) {
        // 查询寻源项目下唯一的确定单
        DynamicObject decisionObj = BusinessDataServiceHelper.loadSingle(projectId, "src_decision");
        // Submit must come before audit, and both are skipped when the bill is already audited so
        // it is not audited twice.
        if (!decisionObj.getString("billstatus").equals(BillStatusEnum.AUDIT.getVal())) {
            // 提交单据
            PdsCommonUtils.doOperation(decisionObj, "submit");
            // 执行审核
            PdsCommonUtils.doOperation(decisionObj, "audit");
        }
    }

    private void decisionUnAudit(long projectId) {
        // 查询寻源项目下唯一的确定单
        DynamicObject decisionObj = BusinessDataServiceHelper.loadSingle(projectId, "src_decision");
        // The unaudit is skipped when the bill is in save status and so has nothing to reverse.
        if (!decisionObj.getString("billstatus").equals(BillStatusEnum.SAVE.getVal())) {
            // 执行反审核
            PdsCommonUtils.doOperation(decisionObj, "unaudit");
        }
    }
}
