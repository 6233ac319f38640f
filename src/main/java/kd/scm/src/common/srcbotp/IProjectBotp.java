package kd.scm.src.common.srcbotp;

import kd.scm.pds.common.extplugin.IExtendPlugin;

/**
 * 
 * 招标项目下推操作
 *
 */
public interface IProjectBotp extends IExtendPlugin {
	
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
	 * Runs the three phases in fixed order on one shared context, so doBotpOperation sees whatever
	 * beforeBotpOperation stored there. An exception in any phase skips the later ones, and
	 * isSucced is not checked between phases.
	 */
	default void execute(SrcBotpContext context) {
		this.beforeBotpOperation(context);
		this.doBotpOperation(context);
		this.afterBotpOperation(context);
	}

}
