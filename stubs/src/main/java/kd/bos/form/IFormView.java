// Stand-in for the host platform: a form on screen: its data model, controls, cache and what it shows.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    String getEntityId();

    String getPageId();

    IFormView getParentView();

    IFormView getMainView();

    /** A view of the same session by page id; null if none. */
    IFormView getView(String pageId);

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    /** Enables or disables the fields on one entry row (a negative row: on every row). */
    void setEnable(Boolean enable, int rowIndex, String... keys);

    void updateView();

    void updateView(String key);

    void updateView(String key, int rowIndex);

    OperationResult invokeOperation(String operateKey);

    void showMessage(String message);

    void showMessage(String message, String detail, MessageTypes type);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener);

    void showForm(FormShowParameter parameter);

    void sendFormAction(IFormView view);

    void close();
}
