package kd.scm.src.common.bidopen.applyopen;

import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * @Description 源项目生成开标申请单扩展插件
 */
public interface ISrcCreateBidOpenApply extends IExtPluginHandler {
	
}
