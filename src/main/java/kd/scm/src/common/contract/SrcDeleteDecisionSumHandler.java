/*
 * Deletes the project's records in the decision supplier summary list (the one the comments call
 * 定标分2选商), matched by their billid field and not by a project field.
 */
package kd.scm.src.common.contract;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * 清理定标分2选商列表的记录
 *
 */
public class SrcDeleteDecisionSumHandler implements ISrcDecisonToContractHandler {
	

	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		// 删除定标分2选商列表的记录
		deleteDecisionSum(context);
	}
	
	protected void deleteDecisionSum(ExtPluginContext context) {
		long projectId = SrmCommonUtil.getPkValue(context.getBillObj());
		QFilter qFilters = new QFilter("billid", "=", projectId);
		DeleteServiceHelper.delete("src_decisionsumsup2", qFilters.toArray());
	}

}
