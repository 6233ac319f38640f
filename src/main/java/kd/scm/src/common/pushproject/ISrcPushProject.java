package kd.scm.src.common.pushproject;

import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 下推项目启动，业务扩展统一接口
 * 
 */

public interface ISrcPushProject extends IExtPluginHandler{

	
	
}
