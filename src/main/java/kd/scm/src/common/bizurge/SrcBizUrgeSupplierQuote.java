/*
 * Lists a project's quote bills for a reminder, one entry per supplier row, and sends it with the
 * urgemessage key. Nothing is listed when the project has no quote bill, and then verifyOk is set
 * false.
 */
package kd.scm.src.common.bizurge;

import java.util.Map;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
* @description  寻源业务催办-供应商报价
*/
public class SrcBizUrgeSupplierQuote implements ISrcBizUrgeHandler {
private static final long serialVersionUID = 1L;

@Override
public void queryUrgeMessage(ExtPluginContext context) {
	context.setEntityId("tnd_quotebill");
	QFilter qfilter = new QFilter("project",QCP.equals, context.getProjectId());
	if(!QueryServiceHelper.exists(context.getEntityId(),qfilter.toArray())) {
		context.setVerifyOk(false);
		return;
	}
	
	// Loads rows for the tnd_quotebill entity set on the context above.
	SrcBizUrgeUtils.getBizUrgeBillObjs(context);
	if(null == context.getRows() || context.getRows().length == 0) {
		return;
	}
	
	SrcBizUrgeUtils.buildQueryResult(context,"supplier.id","supplier.name" );
}

@Override
public void queryUrgePlanTime(ExtPluginContext context) {
	// The plan window runs from the first row's createtime to its deadline.
	if(null != context.getRows() && context.getRows().length > 0) {
		((Map)(context.getParamMap2().get("fieldid"))).put("begindate", context.getRows()[0].get("createtime"));
		((Map)(context.getParamMap2().get("fieldid"))).put("enddate", context.getRows()[0].get("deadline"));
	}
}

@Override
public void sendUrgeMessage(ExtPluginContext context) {
	context.setOperationKey("urgemessage");
	SrcBizUrgeUtils.sendUrgeMessage(context);
}
}
