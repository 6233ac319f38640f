// Replacement for a sibling module: opens a bill form from a view.
package kd.scm.common.util;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class OpenFormUtil {

    /** Shows the bill of the given id in the given status, with the custom parameters and callback. */
    public static void openBillPage(IFormView view, String formId, Object pkId, BillOperationStatus status,
            ShowType showType, Map<String, Object> params, CloseCallBack closeCallBack) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setBillStatus(status);
        parameter.getOpenStyle().setShowType(showType);
        if (params != null) {
            parameter.getCustomParams().putAll(params);
        }
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }
}
