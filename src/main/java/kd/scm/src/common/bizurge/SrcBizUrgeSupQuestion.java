/*
 * Lists audited question bills of a project whose publishtype is "4" for a reminder, and sends it
 * with the urgemessage key. Only the existence check applies both filters. The later load relies
 * on the entity id set on the context.
 */
package kd.scm.src.common.bizurge;

import java.util.Map;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
* @description  寻源业务催办-供应商提问
*/
public class SrcBizUrgeSupQuestion implements ISrcBizUrgeHandler {
private static final long serialVersionUID = 1L;

@Override
public void queryUrgeMessage(ExtPluginContext context) {
	context.setEntityId("tnd_question");
	QFilter qfilter = new QFilter("project",QCP.equals, context.getProjectId());
	// Both conditions must hold; a project whose questions are only unaudited or of another
	// publish type gets verifyOk false.
	qfilter.and("billstatus",QCP.equals,BillStatusEnum.AUDIT.getVal());
	qfilter.and("publishtype",QCP.equals,"4");
	if(!QueryServiceHelper.exists(context.getEntityId(),qfilter.toArray())) {
		context.setVerifyOk(false);
		return;
	}
	
	SrcBizUrgeUtils.getBizUrgeBillObjs(context);
	if(null == context.getRows() || context.getRows().length == 0) {
		return;
	}
	// Only one field, supplierscope, is passed to build the result, unlike the id/name pairs used
	// elsewhere.
	SrcBizUrgeUtils.buildQueryResult(context, "supplierscope" );
}

@Override
public void queryUrgePlanTime(ExtPluginContext context) {
	// begindate is taken from the first row's auditdate.
	if(null != context.getRows() && context.getRows().length > 0) {
		((Map)(context.getParamMap2().get("fieldid"))).put("begindate", context.getRows()[0].get("auditdate"));
	}
}

@Override
public void sendUrgeMessage(ExtPluginContext context) {
	context.setOperationKey("urgemessage");
	SrcBizUrgeUtils.sendUrgeMessage(context);
}

}
