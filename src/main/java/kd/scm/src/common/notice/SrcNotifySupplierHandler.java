/*
 * Runs as the notify-supplier button plugin: it may first show the verify message, then opens the
 * supplier notice view for the bill, with or without a letters type.
 */
package kd.scm.src.common.notice;

import kd.scm.pds.common.enums.PdsLettersTypeEnum;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcNoticeSupUtil;

 /**
  * 通知供应商按钮：按参数先显示提示信息，再弹出通知供应商界面。
  */
public class SrcNotifySupplierHandler implements IExtPluginHandler{
	 
	private static final long serialVersionUID = 1L;
 
	@Override
	public void process(ExtPluginContext context) {
		//方案标识=单据标识_业务按钮_类名称
		String number = context.getView().getEntityId() + '_' + context.getOperationKey() + '_' + SrcNotifySupplierHandler.class.getSimpleName();
		// The parameter defaults to true, so the message appears unless it is set false for this
		// key.
		boolean isShowMessageBeforeNotify = PdsCommonUtils.object2Boolean(ExtParameterUtils.getExtParameterValueByPluginname("pds_extplugin", number, "isShowMessageBeforeNotify",true));
		if(isShowMessageBeforeNotify){
			context.getView().showMessage(context.getVerifyMessage());
		}
		Object obj = context.getParamMap().get("letterstype");
		
		//未指定出函类型时不传出函类型
		if(null == obj) {
			SrcNoticeSupUtil.showNoticeSup(context.getBillObj(),context.getView());	
		}else {
			// A non-null letterstype must be a PdsLettersTypeEnum, as it is cast directly.
			PdsLettersTypeEnum lettersType = (PdsLettersTypeEnum)obj;
			SrcNoticeSupUtil.showNoticeSup(context.getBillObj(), context.getView(), lettersType);
		}
	}
 
}
