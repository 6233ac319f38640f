/*
 * Lists fee-payment bills of a project for a reminder, with one entry per supplier row, and sends
 * it with the urgemessage key. queryUrgePlanTime takes its dates from the first row loaded.
 */
package kd.scm.src.common.bizurge;

import java.util.Map;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
* @description  寻源业务催办-管理费缴纳
*/
public class SrcBizUrgeSupFeeSubmit implements ISrcBizUrgeHandler {
private static final long serialVersionUID = 1L;

@Override
public void queryUrgeMessage(ExtPluginContext context) {
	context.setEntityId("tnd_payment");
	QFilter qfilter = new QFilter("project",QCP.equals, context.getProjectId());
	// A project with no payment bill gets verifyOk false.
	if(!QueryServiceHelper.exists(context.getEntityId(),qfilter.toArray())) {
		context.setVerifyOk(false);
		return;
	}
	
	SrcBizUrgeUtils.getBizUrgeBillObjs(context);
	if(null == context.getRows() || context.getRows().length == 0) {
		return;
	}
	// Uses buildQueryResult rather than the grouping call, so rows are listed without grouping.
	SrcBizUrgeUtils.buildQueryResult(context,"supplier.id", "supplier.name");
}

@Override
public void queryUrgePlanTime(ExtPluginContext context) {
	// begindate is the first row's cfmdate and enddate is the project's payenddate. Both assume
	// the fieldid map already exists.
	if(null != context.getRows() && context.getRows().length > 0) {
		((Map)(context.getParamMap2().get("fieldid"))).put("begindate", context.getRows()[0].get("cfmdate"));
		((Map)(context.getParamMap2().get("fieldid"))).put("enddate", context.getRows()[0].get("project.payenddate"));
	}
}

@Override
public void sendUrgeMessage(ExtPluginContext context) {
	context.setOperationKey("urgemessage");
	SrcBizUrgeUtils.sendUrgeMessage(context);
}


}
