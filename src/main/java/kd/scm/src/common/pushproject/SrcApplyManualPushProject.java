/*
 * List plugin that pushes selected sourcing-application entries to project start in two rounds.
 * After the pushproject operation, pushProject verifies the selected entry ids with handleOk
 * false. It then shows either a no-match message or an OK/Cancel confirm built from the verify
 * message, and stores the ids as JSON in the page cache under pushproject. confirmCallBack runs
 * when the confirm closes, rebuilds a new context from that cache entry and runs the push handler;
 * apart from the view, the cache is the only data carried between the two rounds.
 */
package kd.scm.src.common.pushproject;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.pds.common.util.OpenFormUtils;

/**
 * 寻源申请列表手工下推项目启动
 *
 */
public class SrcApplyManualPushProject extends AbstractListPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String opKey = formOperate.getOperateKey();
        switch (opKey) {
            case "pushproject":
                pushProject();
                break;
            default:break;
        }
    }

    public void pushProject() {

        // These are primary keys of the selected entry rows, not of the bills.
        Set<Long> selectIds = ListSelectUtils.getListSelectEntryPrimaryKeys(super.getView());
        ExtPluginContext context = new ExtPluginContext();
        //保存界面视图
        context.setView(super.getView());
        //待下推项目启动的分录ID
        context.setHandleIds(selectIds);
        //标记为手工下推
        context.setHandleOk(false);

        //分录标识
        BillList list = super.getView().getControl("billlistap");
        // The entry entity key of the current selected row reaches the verify step through the
        // context.
        context.setEntryEntityId(list.getCurrentSelectedRowInfo().getEntryEntityKey());

        //执行校验动作，若不符合校验规则则将错误提示提前反馈
        IExtPluginHandler handler = new SrcApplyPushProjectVerify();
        // Verify also replaces handleIds with the rows that qualify and builds the confirm text,
        // so the ids cached below are the narrowed set, not the raw selection.
        handler.process(context);
        if (!context.isVerifyOk()) {
            super.getView().showMessage(ResManager.loadKDString("没有符合条件的记录", "SrcApplyManualPushProject_0", "scm-src-common", new Object[0]), context.getVerifyMessage(), MessageTypes.Default);
            //清空缓存的待下推分录ID
            super.getPageCache().put("pushproject",null);
            return;
        }
        //将待下推分录ID放置到pageCache
        super.getPageCache().put("pushproject",SerializationUtils.toJsonString(context.getHandleIds()));
            //弹出抬头Confirm提示
            super.getView().showConfirm(context.getVerifyMessage(), MessageBoxOptions.OKCancel,
                    null,new ConfirmCallBackListener("pushproject"));
    }

    public void confirmCallBack(MessageBoxClosedEvent evt){
        // On Cancel the cached ids stay in the page cache until the next pushproject run
        // overwrites them.
        if(MessageBoxResult.Cancel.getValue() == evt.getResult().getValue()){
            return;
        }
        String key = evt.getCallBackId();
        switch (key){
            case "pushproject":
                //关闭后的获取下推id集合
                Set<Long> selectIds = SerializationUtils.fromJsonString(super.getPageCache().get("pushproject"),HashSet.class);
                //还原上下文的下推id集合
                ExtPluginContext context = new ExtPluginContext();
                // Because the context is new, conversion parameters must be set again before the
                // handler runs.
                context.setHandleIds(selectIds);
                //保存界面，显示下推提示信息
                context.setView(super.getView());
                BillList list = super.getView().getControl("billlistap");
                context.setEntityId(list.getEntityType().getName());
                SrcPushProjectUtils.applyInitBotpParam(context);
                //执行下推动作
                IExtPluginHandler handler = new SrcApplyPushProjectHandler();
                handler.process(context);
                // Success is judged by a non-empty context message; with no message nothing is
                // shown and the list is not refreshed.
                if (null != context.getMessage() && context.getMessage().length() > 0) {
                    super.getView().showMessage(ResManager.loadKDString("下推项目启动成功。", "SrcApplyManualPushProject_1", "scm-src-common", new Object[0]), context.getMessage().toString(), MessageTypes.Default);
                    OpenFormUtils.openListPage(super.getView(),"src_project",ShowType.MainNewTabPage,null,null,null);
                    super.getView().invokeOperation("refresh");
                }
                break;
            default:break;
        }
    }
}
