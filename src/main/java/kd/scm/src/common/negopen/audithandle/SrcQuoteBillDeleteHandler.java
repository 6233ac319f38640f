/*
 * Deletes the current round's quote bills for the project during the unaudit stage, using the
 * platform delete operation. It then adjusts the cost-detail pending counts for the round's
 * purchase list rows. A failed delete is only logged, so the cost-detail update still runs.
 */
package kd.scm.src.common.negopen.audithandle;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.util.PdsCostDetailUtils;
import kd.scm.src.common.negopen.ISrcNegUnAuditHandler;
import kd.scm.src.common.negopen.SrcNegOpenContext;

/**
 * 谈判开启-删除报价单
 */
public class SrcQuoteBillDeleteHandler implements ISrcNegUnAuditHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * 删除报价单
	 */
	@Override
	public void process(SrcNegOpenContext context) {
		deleteQuoteBill(context);
	}

	/**
	 * 删除报价单
	 */
	protected void deleteQuoteBill(SrcNegOpenContext context) {
		// 删除报价单
		QFilter qFilter = new QFilter("project", QCP.equals, context.getProjectId());
		qFilter.and("turns",QCP.equals, context.getTurns());
		DynamicObjectCollection quoBillCols = QueryServiceHelper.query("tnd_quotebill",
				"id", new QFilter[] { qFilter });
		List<Long> quoBillIdList = DynamicObjectUtil.col2ListId(quoBillCols, "id");
		OperateOption option = OperateOption.create();
		// Both flags are passed to the delete operation as the string "true".
		option.setVariableValue("ignoreValidation", String.valueOf(true));
		option.setVariableValue("ishasright", String.valueOf(true));
		OperationResult result = OperationServiceHelper.executeOperate("delete",
				"tnd_quotebill", quoBillIdList.toArray(new Long[0]), option);
		// A failed delete neither throws nor stops the method. Only a log entry is written, and
		// the purchase list query below still runs.
		if (!result.isSuccess()) {
			BizLog.log(ResManager.loadKDString("议价单反审核删除报价单失败。","SrcQuoteBillDeleteHandler_0", "scm-src-common", new Object[0]));
		}
		// Reuses the same project-and-round filter on the purchase list. The row ids go to
		// handleCostDetail for src_costdetail with the false flag.
		DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", "id", qFilter.toArray());
		// 更改采购清单表的成本核算信息表的待处理数
		PdsCostDetailUtils.handleCostDetail("src_costdetail", rows, false);	
	}

}
