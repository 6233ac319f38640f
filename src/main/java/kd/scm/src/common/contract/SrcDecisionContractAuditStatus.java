/*
 * Reloads the contract by the context bill's primary key, submits it, and audits it only if the
 * submit succeeds; if either step fails, the context is marked failed and carries the error text.
 */
package kd.scm.src.common.contract;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * @Description 提交并审核合同单
 */
public class SrcDecisionContractAuditStatus implements ISrcDecisonToContractHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        handleContractStatus(context);
    }

    protected void handleContractStatus(ExtPluginContext context) {
        // The bill is reloaded from storage, so the operations act on its saved state rather than
        // on the in-memory context bill.
        DynamicObject billObj = BusinessDataServiceHelper.loadSingle(SrmCommonUtil.getPkValue(context.getBillObj()), "src_contract");
        OperationResult result = PdsCommonUtils.doOperation(billObj, "submit");
        if (null != result && result.isSuccess()) {
            result = PdsCommonUtils.doOperation(billObj, "audit");
        }
        // A failed submit skips the audit and is reported here. A null result leaves the context
        // unchanged.
        if (null != result && !result.isSuccess()) {
            context.setSucced(false);
            context.setMessage(result.getAllErrorOrValidateInfo().toString());
        }
    }

}
