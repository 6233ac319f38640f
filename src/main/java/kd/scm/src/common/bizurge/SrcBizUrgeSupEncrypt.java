/*
 * Lists supplier encryption details of a project for a reminder, grouped by supplier id, and sends
 * it with the sendmsg key. Only the project filter applies, so every detail row of the project
 * counts.
 */
package kd.scm.src.common.bizurge;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
* @description  寻源业务催办-供应商加密
*/
public class SrcBizUrgeSupEncrypt implements ISrcBizUrgeHandler {
private static final long serialVersionUID = 1L;

@Override
public void queryUrgeMessage(ExtPluginContext context) {
	context.setEntityId("tnd_supencryptdetail");
	QFilter qfilter = new QFilter("project",QCP.equals, context.getProjectId());
	
	
	if(!QueryServiceHelper.exists(context.getEntityId(),qfilter.toArray())) {
		context.setVerifyOk(false);
		return;
	}
	
	SrcBizUrgeUtils.getBizUrgeBillObjs(context);
	if(null == context.getRows() || context.getRows().length == 0) {
		return;
	}
	String nameField = "bidder";
	// The display name comes from supplier when the first row is a tnd_supencryptdetail, otherwise
	// from bidder. The id always comes from supplier.id, so rows of another entity must still
	// carry a supplier field.
	if(context.getRows()[0].getDataEntityType().getName().equals("tnd_supencryptdetail")) {
		nameField = "supplier";
	}
	SrcBizUrgeUtils.groupQueryResult(context,"supplier.id",nameField + '.' + "name");
}

@Override
public void queryUrgePlanTime(ExtPluginContext context) {
}

@Override
public void sendUrgeMessage(ExtPluginContext context) {
	context.setOperationKey("sendmsg");
	SrcBizUrgeUtils.sendUrgeMessage(context);
}
}
