package kd.scm.src.common.bidopen;

import kd.scm.pds.common.extplugin.IExtendPlugin;

/**
 * <p>
 * 开标的后处理接口。<br/>
 */
public interface ISrcBidOpenAfterHandler extends IExtendPlugin {

	/**
	 * 开标的后处理
	 * 
	 * @param context
	 *            开标的上下文信息
	 */
	void process(SrcBidOpenContext context);
}
