/*
 * Entry point run when a sourcing application is audited; it decides whether the bill qualifies
 * for a push to project start and, if so, runs verify and then push. process compares the bill's
 * isproject value with the context's handleOk flag and clears verifyOk when they do not match.
 * pushProject reloads the bill and hands every entry id to SrcApplyPushProjectVerify, which
 * narrows the ids and sets verifyOk. Only on success does SrcApplyPushProjectHandler run with the
 * same context.
 */
package kd.scm.src.common.pushproject;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * <pre> 
 * 寻源申请下推项目启动 - 审核单据 - 入口
 * </pre>
 *
 */

public class SrcApplyAuditPushProject implements IExtPluginHandler {

	/** 序列化*/
	private static final long serialVersionUID = 1L;
	
	@Override
	public void process(ExtPluginContext context) {
		// 判断当前单据的下推项目启动方式是否符合
		QFilter qfilter = new QFilter("id", "=", context.getBillId());
		// With handleOk false the bill must carry isproject 1, otherwise 2; a mismatch or missing
		// bill stops here without any message.
		if (!context.isHandleOk()) {
			qfilter.and("isproject", "=", "1");
		} else {
			qfilter.and("isproject", "=", "2");
		}
        if (!QueryServiceHelper.exists(context.getBillObj().getDataEntityType().getName(), qfilter.toArray())) {
			context.setVerifyOk(false);
			return;
        }
        pushProject(context);
		
	}
	
	/**
	 * 下推动作入口-执行下推
	 */
	public void pushProject(ExtPluginContext context) {
		
		DynamicObject billObj = BusinessDataServiceHelper
				.loadSingle(Long.valueOf(context.getBillId()), context.getBillObj().getDataEntityType().getName());
		
		context.setEntityId(billObj.getDataEntityType().getName());

		DynamicObjectCollection rows = billObj.getDynamicObjectCollection("entryentity");
		Set<Long> selectIds = rows.stream().map(e->e.getLong("id")).collect(Collectors.toSet());
		//待下推项目启动的条目ID
		context.setHandleIds(selectIds);
		
		//执行校验动作，校验不符合下推条件中止运行
		IExtPluginHandler verify = new SrcApplyPushProjectVerify();
		verify.process(context);
		if (!context.isVerifyOk()) {
			// The failure tip appears only when handleOk is false; otherwise the stop is silent.
			if (!context.isHandleOk()) {
				context.getView().showTipNotification(context.getVerifyMessage());
			}
			return;
		}
		
		//执行下推动作
		IExtPluginHandler handler = new SrcApplyPushProjectHandler();
		handler.process(context);
	}

}
