/*
 * Opens src_purlistedit as a modal edit dialog for the clicked purchase-list row when its
 * materialnane link is clicked. The row's edit parameters come from SrcPurListUtil. Closing the
 * dialog triggers the hyperclickclosecalback action on SrcPurlistAttributeSetPlugin.
 */
package kd.scm.src.common.hyperlink;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.src.common.util.SrcPurListUtil;

/**
 * 采购申报清单标的明细超链接-物料名称
 */
public class SrcPurListHyperlinkMaterialName implements IExtPluginHandler {
	private static final long serialVersionUID = 1L;

@Override
  public void process(ExtPluginContext context) {
    String fieldName = context.getHyperLinkClickEvent().getFieldName();
    switch (fieldName) {
      case "materialnane":
        hyperlinkHandle(context.getView(), context.getHyperLinkClickEvent());
        break;
      default:
        break;
    }
  }

  /**
   * 物料名称超链接：打开标的编辑页面
   * 
   * @param view 视图对象
   * @param evt 事件
   */
  protected void hyperlinkHandle(IFormView view, HyperLinkClickEvent evt) {
    int index = evt.getRowIndex();
    Map<String, Object> params = new HashMap<>(16);
    // The clicked row index is always passed, even when the row cannot be read.
    params.put("index", index);
    DynamicObject row = view.getModel().getEntryRowEntity("entryentity",
      index);
    // If the row is null, the dialog still opens, with only the index in its parameters.
    if (null != row) {
      SrcPurListUtil.setPurListEditParams(row, params);
    }
    // No bill id is given. The dialog is built from params alone, and the callback runs when it
    // closes.
    OpenFormUtils.openBillPage(view, "src_purlistedit", null, BillOperationStatus.EDIT, ShowType.Modal,
      params, new CloseCallBack("kd.scm.src.formplugin.SrcPurlistAttributeSetPlugin",
        "hyperclickclosecalback"));
  }

}
