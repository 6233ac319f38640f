/*
 * Decides whether a sourcing project still needs a reminder to send its invitation letter, and
 * sends that reminder. queryUrgeMessage checks the bid-publish bill if the flow has that node,
 * otherwise the project itself, and on success fills the message, a single row and a count in the
 * fieldid map. sendUrgeMessage loads the pds_sendmessage bill by project id and hands it to
 * SrcBizUrgeUtils.
 */
package kd.scm.src.common.bizurge;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsFlowConfigUtils;
import kd.scm.pds.common.util.PdsParameterUtils;

/**
* @description  寻源业务催办-催办发送邀请函
*/
public class SrcBizUrgeSendInviteMessage implements ISrcBizUrgeHandler {
private static final long serialVersionUID = 1L;
@Override
public void queryUrgeMessage(ExtPluginContext context) {
	 DynamicObject billObj = context.getProjectObj();
	 // The bid-publish bill is loaded using the project id as its own id.
	 if(PdsFlowConfigUtils.existsSpecificNode(context.getProjectObj(), PdsBizNodeEnums.BIDPUBLISH.getValue())) {
	        billObj = BusinessDataServiceHelper.loadSingle(context.getProjectId(), "src_bidpublish");
	 }
	 if(!BillStatusEnum.AUDIT.getVal().equals(billObj.getString("billstatus"))) {
	    	context.setVerifyOk(false);
	    	return;
	    }
	 // A flow without a notify node still qualifies when the invite parameter is set on the bill.
	 if(!(PdsFlowConfigUtils.existsSpecificNode(billObj, PdsBizNodeEnums.NOTIFY.getValue())) && !PdsParameterUtils.isInviteByParam(billObj)){
			context.setVerifyOk(false);
			return;
		}
	 // Any isneedinvite value other than "2", null included, yields the reminder; "2" returns with
	 // no message or rows.
	 if(!"2".equals(billObj.getString("isneedinvite"))) {
		 context.setMessage(ResManager.loadKDString("本项目需要发邀请函，请及时发送，否则供应商将无法投标。","SrcBizUrgeSendInviteMessage_0",
				 "scm-src-common", new Object[0]));
		 context.setRows(new DynamicObject[] {billObj});
		 ((Map)(context.getParamMap2().get("fieldid"))).put("count",context.getRows().length);
	     return;
	 }
	 return;
}

@Override
public void queryUrgePlanTime(ExtPluginContext context) {
}

@Override
public void sendUrgeMessage(ExtPluginContext context) {
	DynamicObject billObj =  BusinessDataServiceHelper.loadSingle(context.getProjectId(), "pds_sendmessage");
    context.setRows(new DynamicObject[]{billObj});
    context.setEntityId("pds_sendmessage");
    context.setOperationKey("urgemessage2");
	SrcBizUrgeUtils.sendUrgeMessage(context);
}
}
