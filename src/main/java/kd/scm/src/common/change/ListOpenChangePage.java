/*
 * List plugin that opens change-related pages from the selected row of a list. beforeDoOperation
 * branches on the operation key. "changequery" opens the change query form modally with the chosen
 * project id. "bidchange" requires exactly one selected row and checks for an existing change bill
 * on that project. If there is none, it opens a blank change bill in a new main tab through
 * openBillPage; otherwise it cancels the operation and shows a message.
 */
package kd.scm.src.common.change;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.scm.pds.common.util.ListSelectUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 打开变更列表单据页面
 */

public class ListOpenChangePage extends AbstractListPlugin {

    /**
     * 打开单据页面
     */
    private static void openBillPage(IFormView currView, String pageKey, Object billId,
                                     BillOperationStatus openStatus, ShowType showType,
                                     Map<String, Object> paramMap , CloseCallBack closeCallBack) {
        // Builds the show parameter for the bill page. A null billId leaves no primary key, so the
        // bid change branch below uses it to open a new bill instead of an existing one.
        BillShowParameter bsp = new BillShowParameter();
        bsp.setFormId(pageKey);
        bsp.setPkId(billId);
        bsp.setBillStatus(openStatus);
        bsp.getOpenStyle().setShowType(showType);
        // A null map or callback is skipped and the parameter's own defaults stay in place.
        if (paramMap != null) {
            bsp.setCustomParams(paramMap);
        }
        if (closeCallBack != null) {
            bsp.setCloseCallBack(closeCallBack);
        }
        currView.showForm(bsp);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The operation key decides which page is opened, and any key other than the two handled
        // ones falls through without effect.
        String key = ((AbstractOperate) args.getSource()).getOperateKey();
        switch(key){
            case "changequery":
                // The id that ListSelectUtils returns is passed as "projectid" to the query page.
                long projectId = ListSelectUtils.selectOne(this.getView());
                Map<String,Object> paraMap =new HashMap<>(1);
                paraMap.put("projectid",projectId);
                OpenFormUtils.openDynamicPage(this.getView(), "src_changequery", ShowType.Modal, paraMap, null);
                break;
            case "bidchange":
                BillList list = (BillList) this.getView().getControl("billlistap");//包含条件的列表
                // Primary keys of the rows ticked in the "billlistap" list control decide the
                // branch: zero or several rows only show a tip and return.
                Object[] objects = list.getSelectedRows().getPrimaryKeyValues();
                if (objects.length == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据。", "ListOpenChangePage_0", "scm-src-common", new Object[0]));
                    return;
                }
                if (objects.length > 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("只能选择一条数据。", "ListOpenChangePage_1", "scm-src-common", new Object[0]));
                    return;
                }
                if (objects.length == 1) {
                    //0.校验是否已经存在变更单
                    Object bidChangeId = SrcBidChangeUtil.getBidChangeObjId(
                                    "src_bidchange", "project", objects[0]);
                    // A null id means no change bill exists yet for this project under the
                    // "project" field, so a new one may be started.
                    if (bidChangeId == null) {
                        //保存前置参数
                        Map<String,Object> params = new HashMap<>(16);
                        // The selected project key is handed to the new bill as a custom
                        // parameter, since the bill has no id of its own yet.
                        params.put("project",objects[0]);
                        //1.打开新单据页面,没有ID，新增
                        openBillPage(this.getView(), "src_bidchange",
                                null, BillOperationStatus.EDIT,ShowType.MainNewTabPage,params,null);
                    }else{
                        // The operation is cancelled only in this branch, so the pending change
                        // bill must be handled before another is started.
                        args.setCancel(true);
                        this.getView().showMessage(ResManager.loadKDString("该寻源项目已有未处理的变更单,请先处理。", "ListOpenChangePage_2", "scm-src-common", new Object[0]));
                    }
                }
                break;
            default:
                break;
        }
    }

}
