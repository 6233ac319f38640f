/*
 * Returns the remaining fee balance of a terminating project through
 * FeeManageUtils.giveBackSurplus, but only when the project's fee way number is one of two fixed
 * codes. Any other fee way, including a missing one, is left untouched. Success is reported and
 * logged either way.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.feemanage.FeeManageUtils;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 项目终止时根据收费方式退回剩余金额
 * 
 */
public class SrcBidProjectEndHandleFeeAmount implements IDataHandleService {

	private static final long serialVersionUID = 4779904550923800796L;

	@Override
	public HandleResult handle(HandleEvent handleEvent) {
		HandleResult result = new HandleResult();

		DynamicObject bidChangeObj = handleEvent.getObj();
		long projectId = bidChangeObj.getDynamicObject("project")
				.getLong("id");

		// Reads the fee way number through the project reference already on the change object,
		// without loading the project again.
		String feeway = bidChangeObj.getDynamicObject("project")
				.getString("feeway.number");
		// 仅对这两种收费方式退回剩余金额
		if ("C020702".equals(feeway) || "C020703".equals(feeway)) {
			FeeManageUtils.giveBackSurplus(projectId);
		}

		String message = ResManager.loadKDString("变更成功",
				"SrcBidProjectEndHandleFeeAmount_0", "scm-src-common", new Object[0]);
		result.setSuccess(true);
		result.setMessage(message);
		handleLog(handleEvent, message);
		return result;
	}

	public void handleLog(HandleEvent handleEvent, String message) {
		DynamicObject bidChange = handleEvent.getObj();
		SrcBidChangeUtil.log(bidChange, message);
	}
}
