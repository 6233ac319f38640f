package kd.scm.src.common.srcbotp;

import kd.scm.pds.common.extplugin.IExtendPlugin;

/**
 * 
 * 采购申请单接口
 *
 */
public interface IPurlistBotp extends IExtendPlugin {
	
	/**
	 * 下推操作前置
	 * @param context
	 */
	void beforeBotpOperation(SrcBotpContext context);
	
	/**
	 * 下推操作
	 * @param context 上下文参数
	 */
	void doBotpOperation(SrcBotpContext context);
	
	/**
	 * 下推操作后置
	 * @param context
	 */
	void afterBotpOperation(SrcBotpContext context);
	
	/**
	 * Runs before, do and after in fixed order on the same context, so later phases read what
	 * earlier ones set. An exception stops the sequence, and isSucced does not halt it.
	 */
	default void execute(SrcBotpContext context) {
		this.beforeBotpOperation(context);
		this.doBotpOperation(context);
		this.afterBotpOperation(context);
	}

}
