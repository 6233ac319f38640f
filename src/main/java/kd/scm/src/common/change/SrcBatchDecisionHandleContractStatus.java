/*
 * Change handler that, on audit of a change bill, moves a matching contract into the processing
 * state. The contract is found by the project's id and must be not started and have at least one
 * entry linked to a purchase list. Its status and the first flow row whose business object number
 * is "src_contract" are set to processing and then saved. For any other operation nothing changes,
 * but success is still reported.
 */
package kd.scm.src.common.change;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 【变更类型】中标变更:合同确定：更新合同状态为处理中
 *
 */
public class SrcBatchDecisionHandleContractStatus implements IDataHandleService {

    /**
     * 设置序列化ID
     */
    private static final long serialVersionUID = 1L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult();
        String message = ResManager.loadKDString("变更失败", "SrcBatchDecisionHandleContractStatus_0", "scm-src-common",
                new Object[0]);
        result.setSuccess(false);
        result.setMessage(message);

        // 获取 变更单
        DynamicObject bidChangeObj = handleEvent.getObj();
        // 获取 操作标识参数
        String opKey = PdsCommonUtils.object2String(handleEvent.getParams().get("opkey"), "");

        // 【审核】时，状态更新为处理中
        if (opKey.equals("audit")) {
            // 查询合同状态为：未开始，并且存在采购清单的合同
            long projectId = bidChangeObj.getLong("project.id");
            // The contract is filtered and later loaded with the project id as its own primary
            // key.
            QFilter qfilters = new QFilter("id", "=", projectId);
            qfilters.and("bizstatus", "=", ProcessStatusEnums.NOTSTARTED.getValue());
            // A purlist greater than zero keeps only contracts with at least one entry linked to a
            // purchase list.
            qfilters.and("entryentity.purlist", ">", 0);

            boolean isExists = QueryServiceHelper.exists("src_contract", qfilters.toArray());
            // When no contract matches, nothing is written and the handler still returns success.
            if (isExists) {
                // 修改合同状态为处理中
                DynamicObject billObj = BusinessDataServiceHelper.loadSingle(projectId, "src_contract");
                billObj.set("bizstatus", ProcessStatusEnums.PROCESSING.getValue());

                DynamicObjectCollection rows = billObj.getDynamicObjectCollection("entrymainflow");
                for (DynamicObject row : rows) {
                    // Only the first flow row for the contract node is updated, and the loop stops
                    // there.
                    if (Objects.equals(row.getString("biznode.bizobject.number"), "src_contract")) {
                        row.set("flowbizstatus", ProcessStatusEnums.PROCESSING.getValue());
                        row.set("flowbillstatus", ProcessStatusEnums.PROCESSING.getValue());
                        break;
                    }
                }
                PdsCommonUtils.saveDynamicObjects(billObj);
            }
        }

        message = ResManager.loadKDString("变更成功", "SrcBatchDecisionHandleContractStatus_1", "scm-src-common", new Object[0]);
        result.setSuccess(true);
        result.setMessage(message);

        return result;
    }

}
