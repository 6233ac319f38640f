/*
 * Runs after an operation on demand bills. It takes the ids that succeeded and, when any of those
 * bills has isproject "2", finds the projects whose source is one of them. The project numbers are
 * then written into the operation result message. When the context asks for messages to be shown,
 * it also refreshes the view and opens the project list.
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
 * 寻源需求审核后提示自动下推的项目信息
 *
 */
public class SrcDemandToProjectAfterTips implements IExtPluginHandler{
    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        List<Object> pkIds = context.getAfterDoOperationEventArgs().getOperationResult().getSuccessPkIds();
        // The ids are converted to Long through their string form.
        Set<Long> pkIdSet = pkIds.stream().map(e -> Long.valueOf(e.toString())).collect(Collectors.toSet());
        
        // 寻源需求单为需要下推项目
        QFilter qfilter = new QFilter("id", "in", pkIdSet);
        qfilter.and("isproject", "=", "2");
        
        // If no successful bill has isproject "2", the method stops here and sets no message.
        if (!QueryServiceHelper.exists("src_demand", qfilter.toArray())) {
            return;
        }
        
        //验证下推结果
        QFilter proFilter = new QFilter("source", "in", pkIdSet);
        // The query returns every project linked to these bills, including projects created before
        // this operation.
        DynamicObjectCollection rows = QueryServiceHelper.query(
                "src_project", 
                "billno", 
                proFilter.toArray());
        if (null != rows && rows.size() != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(ResManager.loadKDString(
                    "已自动下推项目启动，寻源项目编号：", 
                    "SrcDemandToProjectAfterTips_0", 
                    "scm-src-common", 
                    new Object[0]));
            for(DynamicObject row : rows) {
                sb.append(row.getString("billno")).append(",");
            }
            // The substring drops the trailing comma. For example, "...：P1,P2," becomes
            // "...：P1,P2".
            context.getAfterDoOperationEventArgs().getOperationResult().setMessage(sb.toString().substring(0, sb.length() - 1));
            if(context.isShowMessage()) {
                context.getView().invokeOperation("refresh");
                OpenFormUtils.openListPage(context.getView(), "src_project", ShowType.MainNewTabPage, null,null,null);
            }
        } 
    }
}
