/*
 * Fills the context with fixed conversion parameters for pushing sourcing-application details to
 * project start. src_detail is the source of both the header conversion and the purchase-list
 * conversion, each with its own target, plus the parent entity key and a single entry key. Each
 * call overwrites these fields, so the last initializer run on a context decides them.
 */
package kd.scm.src.common.pushproject;

import java.util.Collections;

import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * <pre> 
 * 寻源申请下推项目启动 - 审核单据 - 网关初始化
 * </pre>
 * 
 */

public class SrcApplyInitBotpParam implements IExtPluginHandler {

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
		
		context.setSourceBill("src_detail");

		context.setTargetBill("src_projectf7");

		context.setPurlistSourceBill("src_detail");

		context.setPurlistTargetBill("src_purlistcomptpl");

		context.setPentitykey("src_project");

		context.setEntitykeys(Collections.singletonList("src_purlist_stand"));
	}
}
