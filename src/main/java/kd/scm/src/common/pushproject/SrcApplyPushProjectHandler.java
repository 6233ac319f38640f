/*
 * Push step for sourcing-application details; it delegates the whole push to
 * SrcPushProjectUtils.pushProject, using the ids and conversion parameters the context already
 * holds.
 */
package kd.scm.src.common.pushproject;

import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * <pre> 
 * 寻源申请下推项目启动 - 下推入口
 * </pre>
 * 
 */

public class SrcApplyPushProjectHandler implements IExtPluginHandler {

	/** 序列化*/
	private static final long serialVersionUID = 1L;
	
	@Override
	public void process(ExtPluginContext context) {

		// 执行项目启动的下推
		SrcPushProjectUtils.pushProject(context);
		
	}

}
