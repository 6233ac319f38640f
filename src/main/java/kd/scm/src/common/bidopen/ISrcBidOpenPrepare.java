package kd.scm.src.common.bidopen;

import kd.scm.pds.common.extplugin.IExtendPlugin;

/**
 * <p>
 * 开标准备工作接口。<br/>
 */
public interface ISrcBidOpenPrepare extends IExtendPlugin {

	/**
	 * 执行开标准备工作业务处理
	 * 
	 * @param context
	 *            开标上下文信息
	 */
	void process(SrcBidOpenContext context);
}
