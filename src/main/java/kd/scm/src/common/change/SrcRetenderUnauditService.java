/*
 * Unaudits the supplier tender bills listed in a retender change. It loads the "src_retender"
 * component by the change's id and collects the distinct tender bill ids from its entries. It then
 * loads those "tnd_tenderbill" records and runs each registered ITndBillAuditHandler plugin on
 * every bill with the operation key "unaudit". Afterwards it marks success and writes the message
 * to the change log through SrcBidChangeUtil.log. A missing component returns a default result and
 * writes no log.
 */
package kd.scm.src.common.change;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.tndaudit.ITndBillAuditHandler;
import kd.scm.pds.common.tndaudit.TndBillAuditContext;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;

public class SrcRetenderUnauditService implements IDataHandleService {
	private static final long serialVersionUID = 1L;

	@Override
	public HandleResult handle(HandleEvent handleEvent) {
		HandleResult result = new HandleResult();
		DynamicObject bidChangeObj = handleEvent.getObj();
		DynamicObject compObj = TemplateUtil.getComponentData(bidChangeObj.getString("id"), "src_retender");
		if (null == compObj) {
			return result;
		}

		// 反审核退回的供应商标书
		DynamicObjectCollection rows = compObj.getDynamicObjectCollection("entryentity");
		// Collecting into a set removes duplicates, so a bill listed on two rows is unaudited
		// once.
		Set<Long> billIds = rows.stream().map(e -> e.getLong("tenderid.id")).collect(Collectors.toSet());
		QFilter qfilter = new QFilter("id", "in", billIds);
		DynamicObject[] billObjs = PdsCommonUtils.loadBillObjsByQFilter("tnd_tenderbill", qfilter);
		// Each bill gets its own context, so no state is carried from one bill to the next.
		for (DynamicObject billObj : billObjs) {
			TndBillAuditContext context = new TndBillAuditContext();
			context.setBillObj(billObj);
			context.setOperationKey("unaudit");
			doAuditOperation(context);
		}

		// 记录变更日志
		String message = ResManager.loadKDString("“退回重新投标”变更成功。", "SrcRetenderUnauditService_0", "scm-src-common");
		result.setSuccess(true);
		result.setMessage(message);
		handleLog(handleEvent, message);
		return result;
	}

	/**
	 * The handlers are looked up again for each bill. Their outcomes are not inspected, so handle
	 * reports success once the loop ends.
	 */
	private void doAuditOperation(TndBillAuditContext context) {
		List<ITndBillAuditHandler> handlers =
				ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ITndBillAuditHandler.class.getSimpleName(), null);

		for (ITndBillAuditHandler handler : handlers) {
			handler.process(context);
		}

	}

	/**
	 * Logs against the change object itself, not against the component.
	 */
	public void handleLog(HandleEvent handleEvent, String message) {
		final DynamicObject bidChange = handleEvent.getObj();
		SrcBidChangeUtil.log(bidChange, message);

	}
}
