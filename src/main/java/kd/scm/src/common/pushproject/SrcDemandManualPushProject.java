/*
 * Turns the list's "pushproject" operation on selected demand rows into project start bills, in
 * two steps with a user confirmation between them. afterDoOperation sends the operation to
 * pushProject. pushProject runs the verification handler on the selected entry ids. It either
 * reports that no row qualifies, or it stores the remaining ids as JSON in the page cache and asks
 * the user to confirm. confirmCallBack reads the ids back from the cache under the same
 * "pushproject" key, sets up conversion parameters and runs the push handler, then shows the
 * result, opens the project list and refreshes. The page cache is the only state the two steps
 * share.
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
 * 寻源需求单手动下推启动项目
 *
 */
public class SrcDemandManualPushProject extends AbstractListPlugin{
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String opKey = formOperate.getOperateKey();
        switch (opKey) {
            case "pushproject":
                pushProject();
                break;
            default:
                break;
        }
    }
    
    public void pushProject() {
        // These are primary keys of the selected entry rows, not of the bill headers.
        Set<Long> selectIds = ListSelectUtils.getListSelectEntryPrimaryKeys(this.getView());
        ExtPluginContext context = new ExtPluginContext();
        context.setView(this.getView());
        context.setHandleIds(selectIds);
        // False marks a manual push, so SrcDemandPushProjectGetQFilter accepts source bills whose
        // isproject is "1" or "2".
        context.setHandleOk(false);
        BillList list= (BillList) this.getView().getControl("billlistap");
        // SrcDemandPushProjectGetQFilter checks this key. When it is "entry", the ids are scene
        // rows and are expanded into their decisionitem ids.
        context.setEntryEntityId(list.getCurrentSelectedRowInfo().getEntryEntityKey());
        
        IExtPluginHandler verify = new SrcDemandPushProjectVerify();
        verify.process(context);
        
        if(!context.isVerifyOk()) {
            this.getView().showMessage(ResManager.loadKDString("没有符合条件的记录。", "SrcDemandManualPushProject_0", "scm-src-common", 
                    new Object[0]), context.getVerifyMessage(), MessageTypes.Default);
            // The cached ids are cleared, so a later confirm callback does not find ids from an
            // earlier selection.
            this.getPageCache().put("pushproject", null);
            return;
        }
        
        // The verifier may have narrowed the handle ids to the eligible rows, so only those ids
        // are cached.
        this.getPageCache().put("pushproject", SerializationUtils.toJsonString(context.getHandleIds()));
        this.getView().showConfirm(context.getVerifyMessage(),
                MessageBoxOptions.OKCancel, null, new ConfirmCallBackListener("pushproject"));
    }
    
    public void confirmCallBack(MessageBoxClosedEvent evt){
        // On Cancel the method returns at once and leaves the cached ids in place.
        if (MessageBoxResult.Cancel.getValue() == evt.getResult().getValue()) {
            return;
        }
        String key = evt.getCallBackId();
        switch (key) {
            case "pushproject":
                Set<Long> selectIds = (HashSet<Long>) SerializationUtils.fromJsonString(this.getPageCache().get("pushproject"), HashSet.class);
                
                ExtPluginContext context = new ExtPluginContext();
                context.setHandleIds(selectIds);
                context.setView(this.getView());
                BillList list= (BillList) this.getView().getControl("billlistap");
                // The list's entity name becomes the entity id. SrcPushProjectCreate uses it to
                // choose between the srcapply and source fields, and SrcPushProjectAttach uses it
                // as the attachment source entity.
                context.setEntityId(list.getEntityType().getName());
                
                SrcPushProjectUtils.demandInitBotpParam(context);
                
                IExtPluginHandler handler = new SrcDemandPushProjectHandler();
                handler.process(context);
                
                // Success is reported, and the project list opened, only when the handler wrote a
                // non-empty message. Otherwise the callback shows nothing.
                if(null != context.getMessage() && context.getMessage().length() > 0) {
                    this.getView().showMessage(
                            ResManager.loadKDString("下推项目启动成功。", "SrcDemandManualPushProject_1", "scm-src-common", 
                                    new Object[0]), context.getMessage().toString(), MessageTypes.Default);
                    OpenFormUtils.openListPage(this.getView(), "src_project", ShowType.MainNewTabPage, null,null,null);
                    this.getView().invokeOperation("refresh");
                }
                break;
            default:
                break;
        }
    }
}
