// Replacement for a sibling module: opens bill, list, F7 and dynamic forms from a view.
package kd.scm.pds.common.util;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class OpenFormUtils {

    public static void openBillPage(IFormView view, String formId, Object pkId, BillOperationStatus status, ShowType showType,
            Map<String, ?> params, CloseCallBack closeCallBack) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setPkId(pkId);
        parameter.setBillStatus(status);
        show(view, parameter, formId, showType, params, closeCallBack);
    }

    public static void openListPage(IFormView view, String formId, ShowType showType, Map<String, ?> params, QFilter filter,
            CloseCallBack closeCallBack) {
        show(view, listParameter(formId, filter), formId, showType, params, closeCallBack);
    }

    /** As above, the new page opened under the given parent page. */
    public static void openListPage(IFormView view, String formId, ShowType showType, Map<String, ?> params, QFilter filter,
            CloseCallBack closeCallBack, String parentPageId) {
        ListShowParameter parameter = listParameter(formId, filter);
        parameter.setParentPageId(parentPageId);
        show(view, parameter, formId, showType, params, closeCallBack);
    }

    /** A list to pick base data from; the choice comes back through the callback. */
    public static void openBaseF7Page(IFormView view, String formId, ShowType showType, Map<String, ?> params, QFilter filter,
            CloseCallBack closeCallBack, boolean isMultiSelect) {
        ListShowParameter parameter = listParameter(formId, filter);
        parameter.setCustomParam("ismultiselect", isMultiSelect);
        show(view, parameter, formId, showType, params, closeCallBack);
    }

    public static void openDynamicPage(IFormView view, String formId, ShowType showType, Map<String, ?> params,
            CloseCallBack closeCallBack) {
        openDynamicPage(view, formId, showType, params, closeCallBack, null);
    }

    /** As above; a given page id opens (or brings forward) that page. */
    public static void openDynamicPage(IFormView view, String formId, ShowType showType, Map<String, ?> params,
            CloseCallBack closeCallBack, String pageId) {
        FormShowParameter parameter = new FormShowParameter();
        if (pageId != null && !pageId.isEmpty()) {
            parameter.setPageId(pageId);
        }
        show(view, parameter, formId, showType, params, closeCallBack);
    }

    private static ListShowParameter listParameter(String formId, QFilter filter) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(formId);
        if (filter != null) {
            parameter.getListFilterParameter().setFilter(filter);
        }
        return parameter;
    }

    private static void show(IFormView view, FormShowParameter parameter, String formId, ShowType showType, Map<String, ?> params,
            CloseCallBack closeCallBack) {
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        if (params != null) {
            parameter.getCustomParams().putAll(params);
        }
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }
}
