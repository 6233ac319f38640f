/*
 * When the project's flow configuration has no contract node, the contract bill that shares the
 * project's key is put back to saved bill status and processing business status. The change is
 * written with a direct save rather than through an operation.
 */
package kd.scm.src.common.contract;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsFlowConfigUtils;

/**
 * 当寻源定标没有对应的合同节点时，处理合同状态
 *
 */
public class SrcDecisionNoContractStatus implements ISrcDecisonToContractHandler {

	private static final long serialVersionUID = 1L;
	
	@Override
	public void process(ExtPluginContext context) {
		// 当寻源定标单没有对应的合同节点时  更新合同单的状态为暂存
		if(!PdsFlowConfigUtils.existsSpecificNode(context.getBillObj(), PdsBizNodeEnums.CONTRACT.getValue())) 
			handleContractStatus(SrmCommonUtil.getPkValue(context.getBillObj()));
	}

	protected void handleContractStatus(long projectId) {
		DynamicObject billObj = BusinessDataServiceHelper.loadSingle(projectId, "src_contract");
		// The two statuses are written together in a single save.
		billObj.set("billstatus", BillStatusEnum.SAVE.getVal());
		billObj.set("bizstatus", ProcessStatusEnums.PROCESSING.getValue());
		SaveServiceHelper.save(new DynamicObject[] { billObj });
	}

}
