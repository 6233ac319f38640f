package kd.scm.src.common.bidopen;

import kd.scm.pds.common.extplugin.IExtendPlugin;

/**
 * <p>
 * 开标的处理接口。<br/>
 */
public interface ISrcBidOpenHandler extends IExtendPlugin {

	/**
	 * 进行开标操作的处理
	 * 
	 * @param context
	 *            开标上下文信息
	 */
	void process(SrcBidOpenContext context);
}
