/*
 * Sets the fixed conversion parameters for pushing demand bills to project start, with
 * src_demandf7two as the source of both the header and the purchase-list conversion. The targets,
 * parent entity key and single entry key are the same as in the sourcing-application initializer.
 */
package kd.scm.src.common.pushproject;

import java.util.Collections;

import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * <pre> 
 * 需求单下推项目启动 - 参数初始化
 * </pre>
 * 
 */

public class SrcDemandInitBotpParam implements IExtPluginHandler {

	/** 序列化 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 初始化网关参数 <br>
	 * 
	 * @param context
	 *            网关上下文对象
	 */
	@Override
	public void process(ExtPluginContext context) {

		initBotpParam(context);
	}

	/**
	 * 初始化网关参数 <br>
	 * 
	 * @param context
	 *            网关上下文对象
	 */
	public void initBotpParam(ExtPluginContext context) {
		
		context.setSourceBill("src_demandf7two");

		context.setTargetBill("src_projectf7");

		context.setPurlistSourceBill("src_demandf7two");

		context.setPurlistTargetBill("src_purlistcomptpl");

		context.setPentitykey("src_project");

		context.setEntitykeys(Collections.singletonList("src_purlist_stand"));
	}
}
