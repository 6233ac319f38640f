/*
 * Builds the after-operation message listing the project-start bills created from sourcing
 * applications. It reads the successful primary keys from the operation result and checks that at
 * least one of those src_apply bills has isproject 2 for an audit, or 1 for any other operation.
 * It then queries src_project rows whose srcapply is among those keys and writes their billno
 * values, comma-joined, into the result message. When showMessage is set it also refreshes the
 * view and opens the project list in a new tab.
 */
package kd.scm.src.common.pushproject;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.OpenFormUtils;

/**
 * <pre> 
 * 寻源申请下推项目 - 下推后生成提示信息公共方法
 * </pre>
 * 
 */

public class SrcApplyToProjectAfterTips implements IExtPluginHandler{

	/** 序列化*/
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		
		List<Object> pkIds = context.getAfterDoOperationEventArgs().getOperationResult().getSuccessPkIds();
		
		// Keys arrive as Object and are turned into Long through their string form.
		Set<Long> pkIdSet = pkIds.stream().map(e->Long.valueOf(e.toString())).collect(Collectors.toSet());
		
		QFilter qfilter = new QFilter("id", "in", pkIdSet);
		if("audit".equals(context.getAfterDoOperationEventArgs().getOperateKey())) {
			qfilter.and("isproject", "=", "2");
		}else {
			qfilter.and("isproject", "=", "1");
		}
		boolean exists = QueryServiceHelper.exists("src_apply", qfilter.toArray());

		if(!exists) {
			return;
		}
		
		QFilter proFilter = new QFilter("srcapply", "in", pkIdSet);
		
		DynamicObjectCollection rows = QueryServiceHelper.query("src_project", "billno", proFilter.toArray());
		
		if(null == rows || rows.size() == 0) {
			return;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(ResManager.loadKDString("已自动下推项目启动，寻源项目编号：", "SrcApplyToProjectAfterTips_0", "scm-src-common", new Object[0]));
		for(DynamicObject row : rows) {
			sb.append(row.getString("billno")).append(",");
		}
		
		// The trailing comma is cut, so prefix plus "P1,P2," becomes prefix plus "P1,P2".
		context.getAfterDoOperationEventArgs().getOperationResult().setMessage(sb.toString().substring(0, sb.length()-1));
		
		if (context.isShowMessage()) {
			// 刷新列表并打开项目列表
			context.getView().invokeOperation("refresh");
			
			OpenFormUtils.openListPage(context.getView(), "src_project", ShowType.MainNewTabPage, null, null, null);
		}
	}
}
