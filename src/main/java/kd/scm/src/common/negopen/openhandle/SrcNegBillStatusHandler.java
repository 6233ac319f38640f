/*
 * Flags the negotiation bill as opened and saves it first. It then updates the status of each
 * negotiation entry row and saves every competitor object in the context map. The entry rows are
 * changed in memory here; the only other save is of the compKey_compObjMap values.
 */
package kd.scm.src.common.negopen.openhandle;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.negopen.ISrcNegOpenHandler;
import kd.scm.src.common.negopen.SrcNegOpenContext;

/**
 * 谈判开启-更新谈判单，谈判供应商和竞争对手状态
 */

public class SrcNegBillStatusHandler implements ISrcNegOpenHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * 更新谈判单状态，供应商状态，竞争对手状态
	 */
	@Override
	public void process(SrcNegOpenContext context) {
		updateNegOpenStatus(context);
		updateNegEntryStatus(context);
	}

	protected void updateNegOpenStatus(SrcNegOpenContext context) {
		context.getNegBillObj().set("isquotebidopen", true);
		PdsCommonUtils.saveDynamicObjects(new DynamicObject[] { context.getNegBillObj() });
	}

	/**
	 * 更新谈判供应商的状态为“已报价”、更新谈判竞争对手的状态为“已开标”
	 */
	protected void updateNegEntryStatus(SrcNegOpenContext context) {
		for (DynamicObject row : context.getNegEntryRows()) {
			// Online rows that are not already quoted are skipped. Offline rows are all processed:
			// each is set to opened, with the current time as its quote date.
			if (!context.isOffline() && !row.getString("entrystatus").equals(ProjectStatusEnums.QUOTED.getValue())) {
				continue; // 线上只处理已报价的
			}
			if (context.isOffline()) {
				row.set("entrystatus", ProjectStatusEnums.OPENED.getValue());
				row.set("quotedate", TimeServiceHelper.now());
			} else if (!row.getBoolean("isdiscarded")) {
				row.set("entrystatus", ProjectStatusEnums.QUOTED.getValue());
				row.set("quotedate", TimeServiceHelper.now());
			} else {
				row.set("entrystatus", ProjectStatusEnums.DISCARDED.getValue());
			}
		}

		for (Map.Entry<String, DynamicObject> entry : context.getCompKey_compObjMap().entrySet()) {
			PdsCommonUtils.saveDynamicObjects(entry.getValue());
		}
	}

}
