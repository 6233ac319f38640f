/*
 * Runs the supplier-IP verification extension plugins for the project being opened and copies any
 * message they produce back onto the bid-opening context. Only the bill object is handed to the
 * plugins, through a new ExtPluginContext.
 */
package kd.scm.src.common.bidopen.prepare;

import kd.scm.pds.common.conform.supplierip.IPdsSupplierIPVerify;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.src.common.bidopen.ISrcBidOpenPrepare;
import kd.scm.src.common.bidopen.SrcBidOpenContext;

/**
 * 竞价开标的提示信息准备工作, 校验供应商IP，构造提示消息
 *
 */
public class SrcBidOpenTipMessageSupplierIP implements ISrcBidOpenPrepare {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcBidOpenContext context) {
		verifySupplierIP(context);
	}


	/**
	 * 执行供应商IP校验扩展插件，有提示信息时写回开标上下文
	 */
	protected void verifySupplierIP(SrcBidOpenContext args) {
		ExtPluginContext context = new ExtPluginContext();
		context.setBillObj(args.getBillObj());
		// Plugins are looked up by the interface's simple name. A message is copied back only when
		// it is non-null and non-empty, so a previous context message is kept otherwise.
		ExtPluginFactory.executeExtplugin(IPdsSupplierIPVerify.class.getSimpleName(), context, true);
		// 获取验证结果
		if (null != context.getMessage() && context.getMessage().length() > 0) {
			args.setMessage(context.getMessage());

		}
	}
}
