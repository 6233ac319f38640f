/*
 * Urge handler for award-notice confirmation: it checks the project's tnd_winnotice bills, loads
 * them through the urge filter scheme, builds a supplier-name message, reports the first bill's
 * send and reply dates as the plan window, and sends through the "urgemessage" operation.
 */
package kd.scm.src.common.bizurge;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * @description 中标通知收发确认督促
 */
public class SrcBizUrgeWinNoticeConfirm implements ISrcBizUrgeHandler{
	private static final long serialVersionUID = 1L;

	@Override
	public void queryUrgeMessage(ExtPluginContext context) {
		
		context.setEntityId("tnd_winnotice");
		QFilter qfilter = new QFilter("project","=",context.getProjectId());
		qfilter.and("supletterstype","!=","4");
		// When the project has no award notice whose supletterstype is other than "4",
		// verification fails and no rows are loaded.
		if(!QueryServiceHelper.exists(context.getEntityId(), qfilter.toArray())){
			context.setVerifyOk(false);
			return ;
		}
		
		SrcBizUrgeUtils.getBizUrgeBillObjs(context);
		if(null == context.getRows() || context.getRows().length == 0){
			return ;
		}
		
		SrcBizUrgeUtils.buildQueryResult(context,"supplier.id","supplier.name");
	}

	@Override
	@SuppressWarnings("unchecked")
	public void queryUrgePlanTime(ExtPluginContext context) {
		// The plan window comes only from the first row's senddate and replydate.
		if (null != context.getRows() && context.getRows().length > 0) {
			((Map<String, Object>) context.getParamMap2().get("fieldid")).put("begindate", context.getRows()[0].get("senddate"));
			((Map<String, Object>) context.getParamMap2().get("fieldid")).put("enddate", context.getRows()[0].get("replydate"));
		}	
	}

	@Override
	public void sendUrgeMessage(ExtPluginContext context) {
		context.setOperationKey("urgemessage");
		SrcBizUrgeUtils.sendUrgeMessage(context);
	}
}
