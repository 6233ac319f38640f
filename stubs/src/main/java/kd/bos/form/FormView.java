// Stand-in for the host platform: a form view over one bill; it records what it is told to show.
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * The view of one bill. Messages, confirm boxes, shown forms and invoked operations are recorded in
 * order ({@link #getMessages()}); controls are made on first use and remember their state
 * ({@link #getControls()}). Plug-ins added with {@link #addPlugin} hear field changes and operations.
 */
public class FormView implements IFormView {

    private static final AtomicLong PAGES = new AtomicLong();

    private final String entityId;

    private final String pageId;

    private final IFormView parentView;

    private final AbstractFormDataModel model;

    private final FormShowParameter formShowParameter;

    private final PageCache pageCache = new PageCache();

    private final Map<String, Control> controls = new LinkedHashMap<>();

    private final List<AbstractFormPlugin> plugins = new ArrayList<>();

    private final List<Map<String, Object>> messages = new ArrayList<>();

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    public FormView(DynamicObject bill) {
        this(bill, null, null);
    }

    public FormView(DynamicObject bill, IFormView parentView) {
        this(bill, parentView, null);
    }

    /** A view over the bill, opened from the parent view (may be null) with the given parameter (may be null). */
    public FormView(DynamicObject bill, IFormView parentView, FormShowParameter parameter) {
        this.entityId = bill.getDataEntityType().getName();
        this.parentView = parentView;
        this.model = new AbstractFormDataModel(bill) {
        };
        this.formShowParameter = parameter == null ? new FormShowParameter() : parameter;
        if (formShowParameter.getFormId() == null) {
            formShowParameter.setFormId(entityId);
        }
        if (formShowParameter.getPageId() == null) {
            formShowParameter.setPageId("page" + PAGES.incrementAndGet());
        }
        if (parentView != null) {
            formShowParameter.setParentPageId(parentView.getPageId());
        }
        this.pageId = formShowParameter.getPageId();
        SessionManager.getCurrent().addView(this);
    }

    /** Adds a plug-in: it gets this view and hears the model's field changes. */
    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
        model.addDataModelChangeListener(plugin);
    }

    /** Calls registerListener, afterCreateNewData and beforeBindData on the plug-ins, as a form opens. */
    public void open() {
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.registerListener(e);
        }
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterCreateNewData(e);
        }
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeBindData(e);
        }
    }

    /** What the view was told to show or do, in order; each a map with "type" and details. */
    public List<Map<String, Object>> getMessages() {
        return messages;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public Map<String, Control> getControls() {
        return controls;
    }

    /** Puts a control of a chosen kind under its key (else getControl picks the kind from the data). */
    public void putControl(String key, Control control) {
        control.setKey(key);
        control.setView(this);
        controls.put(key, control);
    }

    private Map<String, Object> record(String type, Object... details) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("type", type);
        message.put("page", pageId);
        for (int i = 0; i + 1 < details.length; i += 2) {
            if (details[i + 1] != null) {
                message.put((String) details[i], details[i + 1]);
            }
        }
        messages.add(message);
        return message;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IFormView getMainView() {
        IFormView view = this;
        while (view.getParentView() != null) {
            view = view.getParentView();
        }
        return view;
    }

    @Override
    public IFormView getView(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        String name = key.toLowerCase();
        Control control = controls.get(name);
        if (control == null) {
            // Any key gets a control here, of a kind guessed from the bill's data, while the
            // platform takes controls from the form's layout metadata.
            control = newControl(name);
            putControl(name, control);
        }
        return (T) control;
    }

    /** A control of the kind the key's data suggests: a list, an entry grid, a reference or other field, or a label. */
    private Control newControl(String key) {
        Object sample = model.getDataEntity().get(key);
        if (sample == null) {
            for (DynamicObject record : MemoryStore.get().records(entityId)) {
                sample = record.values().get(key);
                if (sample != null) {
                    break;
                }
            }
        }
        if ("billlistap".equals(key)) {
            return new BillList();
        }
        if (sample instanceof DynamicObject || sample instanceof MulBasedataDynamicObjectCollection) {
            return new BasedataEdit();
        }
        if (sample instanceof DynamicObjectCollection) {
            return new EntryGrid();
        }
        if (sample != null) {
            return new ComboEdit();
        }
        if (key.contains("entry")) {
            return new EntryGrid();
        }
        if (key.startsWith("attachmentpanel")) {
            return new AttachmentPanel();
        }
        if (key.startsWith("richtexteditor")) {
            return new RichTextEditor();
        }
        return new Label();
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            getControl(key).setVisible(Boolean.TRUE.equals(visible));
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            getControl(key).setEnable(Boolean.TRUE.equals(enable));
        }
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            getControl(key).setEnable(Boolean.TRUE.equals(enable), rowIndex);
        }
    }

    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int rowIndex) {
    }

    /**
     * Runs an operation as the form does: the plug-ins' beforeDoOperation (which may cancel), the
     * operation on the store (on the list's selected bills if the view has a list, else on its bill;
     * "refresh" reloads the bill), then afterDoOperation with the result.
     */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        FormOperate operate = new FormOperate(operateKey, this);
        Control list = controls.get("billlistap");
        ListSelectedRowCollection selected = list instanceof BillList ? ((BillList) list).getSelectedRows() : null;
        Map<String, Object> invocation = record("invokeOperation", "key", operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selected);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            invocation.put("cancelled", true);
            OperationResult result = new OperationResult();
            result.setSuccess(false);
            return result;
        }
        DynamicObject bill = model.getDataEntity();
        OperationResult result;
        if ("refresh".equals(operateKey)) {
            result = new OperationResult();
            DynamicObject stored = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), entityId);
            if (stored != null) {
                for (Map.Entry<String, Object> field : stored.values().entrySet()) {
                    bill.set(field.getKey(), field.getValue());
                }
            }
        } else if (selected != null && !selected.isEmpty()) {
            result = OperationServiceHelper.executeOperate(operateKey, entityId, selected.getPrimaryKeyValues(),
                    OperateOption.create());
        } else {
            result = OperationServiceHelper.executeOperate(operateKey, entityId, new DynamicObject[] {bill},
                    OperateOption.create());
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterDoOperation(after);
        }
        return result;
    }

    @Override
    public void showMessage(String message) {
        // Only recorded in the message list, while the platform shows the message to the user.
        record("showMessage", "message", message);
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        record("showMessage", "message", message, "detail", detail, "messageType", type);
    }

    @Override
    public void showTipNotification(String message) {
        // Recorded only, as are the other notifications, while the platform shows them on screen.
        record("showTipNotification", "message", message);
    }

    @Override
    public void showErrorNotification(String message) {
        record("showErrorNotification", "message", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        record("showSuccessNotification", "message", message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener) {
        showConfirm(null, message, options, type, listener);
    }

    @Override
    public void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener) {
        // Recorded with its callback id only, and no answer ever comes back, whereas the platform
        // hands the user's choice to that callback.
        record("showConfirm", "title", title, "message", message, "options", options,
                "callBackId", listener == null ? null : listener.getCallBackId());
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter.getPageId() == null) {
            parameter.setPageId("page" + PAGES.incrementAndGet());
        }
        parameter.setParentPageId(pageId);
        // The form is only remembered and recorded, and no view is built for it, unlike the
        // platform, which opens the page.
        shownForms.add(parameter);
        record("showForm", "formId", parameter.getFormId(), "showType", parameter.getOpenStyle().getShowType(),
                "params", parameter.getCustomParams(), "closeCallBack", parameter.getCloseCallBack());
    }

    /** Recorded: the parent view is to be sent its pending changes. */
    @Override
    public void sendFormAction(IFormView view) {
        record("sendFormAction", "target", view == null ? null : view.getPageId());
    }

    @Override
    public void close() {
        // The platform closes the page on screen, while here the close is recorded and the view is
        // dropped from the session.
        record("close");
        SessionManager.getCurrent().removeView(pageId);
    }
}
