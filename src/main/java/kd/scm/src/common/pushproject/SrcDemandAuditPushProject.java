/*
 * Entry point run when a demand bill is audited; it pushes the bill's entries to project start
 * only when the bill's isproject is 2 and clears verifyOk otherwise. pushProject reloads the bill
 * by id and records its entity name. It passes every entry id from entryentity to
 * SrcDemandPushProjectVerify, and runs SrcDemandPushProjectHandler with the same context only if
 * verifyOk stays true.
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
 * 需求单下推项目启动 - 审核单据 - 入口
 * </pre>
 *
 */

public class SrcDemandAuditPushProject implements IExtPluginHandler {

	/** 序列化*/
	private static final long serialVersionUID = 1L;
	
	@Override
	public void process(ExtPluginContext context) {
		// 判断当前单据的下推项目启动方式是否符合
		QFilter qfilter = new QFilter("id", "=", context.getBillId());
		// Unlike the sourcing-application entry, the required isproject value here does not depend
		// on handleOk.
		qfilter.and("isproject", "=", "2");
        if (!QueryServiceHelper.exists(context.getBillObj().getDataEntityType().getName(), qfilter.toArray())) {
			context.setVerifyOk(false);
			return;
        }
        pushProject(context);
		
	}
	
	/**
	 *  下推动作入口-执行下推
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
		IExtPluginHandler verify = new SrcDemandPushProjectVerify();
		verify.process(context);
		// A failed verify returns without showing any tip.
		if (!context.isVerifyOk()) {
			return;
		}
		//执行下推动作
		IExtPluginHandler handler = new SrcDemandPushProjectHandler();
		handler.process(context);
	}

}
