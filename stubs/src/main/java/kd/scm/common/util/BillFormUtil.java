// Replacement for a sibling module: builds the parameter that opens a bill form.
package kd.scm.common.util;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;

public class BillFormUtil {

    /**
     * The parameter that opens the bill form: the bill of the given id, or a new bill when the id is
     * 0; the custom parameters and the close callback as given.
     */
    public static BillShowParameter assembleShowBillFormParam(String formId, ShowType showType, OperationStatus status,
            long pkId, Map<String, Object> params, CloseCallBack closeCallBack) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.setStatus(pkId == 0L ? OperationStatus.ADDNEW : status);
        parameter.setBillStatus(pkId == 0L ? BillOperationStatus.ADDNEW : BillOperationStatus.valueOf(status.name()));
        if (pkId != 0L) {
            parameter.setPkId(pkId);
        }
        if (params != null) {
            parameter.getCustomParams().putAll(params);
        }
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }
}
