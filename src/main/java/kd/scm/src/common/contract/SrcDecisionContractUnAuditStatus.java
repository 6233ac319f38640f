/*
 * When the project's flow configuration has a contract node, runs the "unaudit" operation on the
 * contract bill that shares the project's key. If the operation fails, the context is marked
 * unsuccessful and carries the collected error and validation text.
 */
package kd.scm.src.common.contract;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsFlowConfigUtils;

/**
 * 寻源定标反审核时处理合同状态
 *
 */
public class SrcDecisionContractUnAuditStatus implements ISrcDecisonToContractHandler {

	private static final long serialVersionUID = 1L;
	
	@Override
	public void process(ExtPluginContext context) {
		// 存在合同节点时处理
		if(PdsFlowConfigUtils.existsSpecificNode(context.getBillObj(), PdsBizNodeEnums.CONTRACT.getValue())) 
			handleContractStatus(context);
	}
	
	protected void handleContractStatus(ExtPluginContext context) {
		DynamicObject billObj = BusinessDataServiceHelper.loadSingle(SrmCommonUtil.getPkValue(context.getBillObj()), "src_contract");
		OperationResult result = PdsCommonUtils.doOperation(billObj, "unaudit");
		// A null result counts as success and leaves the context unchanged.
		if(null != result && !result.isSuccess()) {
			context.setSucced(false);
			context.setMessage(result.getAllErrorOrValidateInfo().toString());
		}
	}

}
