/*
 * Lists score-analysis rows of a project for a reminder and sends it. Rows whose linked bill has
 * bizstatus E are left out. The rows are grouped per scorer, and the send uses the urgemessage
 * key.
 */
package kd.scm.src.common.bizurge;

import java.util.Map;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
* @description  寻源业务催办-催办评分详细表
*/
public class SrcBizUrgeSorerAssess implements ISrcBizUrgeHandler {
private static final long serialVersionUID = 1L;
@Override
public void queryUrgeMessage(ExtPluginContext context) {
	context.setEntityId("src_scoreanalyse");
	QFilter qfilter = new QFilter("project",QCP.equals, context.getProjectId());
	qfilter.and("billid.bizstatus","!=","E");
	// With no matching row, verifyOk is set false and nothing is loaded.
	if(!QueryServiceHelper.exists(context.getEntityId(),qfilter.toArray())) {
		context.setVerifyOk(false);
		return;
	}
	
	// Loads rows into the context for the entity id set above.
	SrcBizUrgeUtils.getBizUrgeBillObjs(context);
	if(null == context.getRows() || context.getRows().length == 0) {
		return;
	}
	
	SrcBizUrgeUtils.groupQueryResult(context,"scorer.id","scorer.name");
}

@Override
public void queryUrgePlanTime(ExtPluginContext context) {
	// begindate comes from the first row's bill date, so its value depends on row order.
	if(null != context.getRows() && context.getRows().length > 0) {
		((Map)(context.getParamMap2().get("fieldid"))).put("begindate", context.getRows()[0].get("billid.billdate"));
	}
}

@Override
public void sendUrgeMessage(ExtPluginContext context) {
	context.setOperationKey("urgemessage");
	SrcBizUrgeUtils.sendUrgeMessage(context);
}
}
