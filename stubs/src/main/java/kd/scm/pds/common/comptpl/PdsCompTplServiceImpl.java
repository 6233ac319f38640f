// Replacement for a sibling module: shows a bill's template components as child pages and runs the bill's operations on them.
package kd.scm.pds.common.comptpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * The components of a bill are the entities its template lists (and those its tplentry attaches
 * from other templates); each shown one is a child page whose page id the page cache keeps under
 * the component key. A component bill belongs to the bill by parentid. Subclasses decide which
 * components show and which take part in an operation.
 */
public class PdsCompTplServiceImpl {

    /** page-cache key of the shown components, comma-joined */
    private static final String LOADED = "pds_comptpl_loaded";

    /** operations the components take part in */
    private static final Set<String> COMP_OPERATIONS = new LinkedHashSet<>(
            Arrays.asList("save", "submit", "unsubmit", "audit", "unaudit", "delete"));

    private IFormView view;

    public void initParam(PdsCompTplContext context) {
        this.view = context.getView();
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    // ---------------------------------------------------------------- events

    /** Shows the components of the bill's template. */
    public void beforeBindData(PdsCompTplContext context) {
        initParam(context);
        loadComponents((DynamicObject) getModel().getValue("template"));
    }

    public void propertyChanged(PdsCompTplContext context) {
        initParam(context);
    }

    /** Runs the bill's operation on its components first; a failing component cancels it. */
    public void beforeDoOperation(PdsCompTplContext context) {
        initParam(context);
        BeforeDoOperationEventArgs evt = context.getBeforeDoOperationEventArgs();
        String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        if (isDonothingOperation(opKey, view.getEntityId(), false) || !continueDoOpByLoadedComp(evt)) {
            return;
        }
        if ("save".equals(opKey) || "submit".equals(opKey)) {
            saveData();
            setParentId();
        }
        if (!doOperation(opKey)) {
            evt.setCancel(true);
        }
    }

    // ---------------------------------------------------------------- rules for subclasses

    public boolean isShowComponent(String compKey) {
        return true;
    }

    /** Operations that the components do not take part in. */
    public boolean isDonothingOperation(String operateKey, String entityKey, boolean isAttach) {
        return !COMP_OPERATIONS.contains(operateKey);
    }

    public boolean isDoCompOperation(String operateKey, String entityKey, boolean isAttach) {
        return !isDonothingOperation(operateKey, entityKey, isAttach);
    }

    public boolean isNeedFilterEntityKey(String entityKey, String compKey) {
        return false;
    }

    /** The filter of the bill's component bill of the component (kept under the bill's entity where isNeedFilterEntityKey asks). */
    public QFilter getCompQfilter(Object pkValue, String entityKey, String compKey) {
        if (isNeedFilterEntityKey(entityKey, compKey)) {
            return TemplateUtil.getComponentQfilter(String.valueOf(pkValue), Collections.singleton(entityKey), compKey);
        }
        return TemplateUtil.getComponentQfilter(String.valueOf(pkValue), compKey);
    }

    /** Parameters the component page is opened with. */
    public Map<String, Object> getCompParams(String compKey) {
        return new LinkedHashMap<>();
    }

    /** The enabled registration (pds_compreg) of the component for the bill's entity, or null. */
    public DynamicObject getCompRegData(String entityKey, String compKey) {
        QFilter filter = new QFilter("enable", "=", "1").and("bizobject.number", "=", compKey);
        if (entityKey != null) {
            filter.and("biznode.bizobject", "=", entityKey);
        }
        return BusinessDataServiceHelper.loadSingle("pds_compreg", "id,name,number,bizobject,biznode", filter.toArray());
    }

    /** Components in the bill's tplentry that its own template does not list. */
    public List<String> getAttachCompKeyList() {
        DynamicObject bill = getModel().getDataEntity(true);
        List<String> attached = TemplateUtil.getCompKeyListByTplEntry(bill, false);
        attached.removeAll(TemplateUtil.getCompKeyList(bill));
        return attached;
    }

    /** A component opens editable while the bill is a draft (billstatus A or empty), else read-only. */
    public void setComponentStatus(BillShowParameter bs) {
        Object billStatus = getModel().getValue("billstatus");
        boolean draft = billStatus == null || "A".equals(billStatus.toString()) || billStatus.toString().isEmpty();
        bs.setBillStatus(draft ? BillOperationStatus.EDIT : BillOperationStatus.VIEW);
    }

    // ---------------------------------------------------------------- components

    /** The shown components, in the order they were shown. */
    public List<String> getLoadedCompKeys() {
        String loaded = getPageCache().get(LOADED);
        List<String> keys = new ArrayList<>();
        if (loaded != null) {
            for (String key : loaded.split(",")) {
                if (!key.isEmpty()) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    private void setLoadedCompKeys(List<String> keys) {
        getPageCache().put(LOADED, String.join(",", keys));
    }

    /** Shows every component of the template and the attached ones that isShowComponent allows. */
    public void loadComponents(DynamicObject template) {
        Set<String> compKeys = new LinkedHashSet<>(TemplateUtil.getCompKeyListByTemplate(template));
        compKeys.addAll(getAttachCompKeyList());
        for (String compKey : compKeys) {
            if (isShowComponent(compKey)) {
                addComponent(compKey);
            }
        }
    }

    /** Opens the component's page on its component bill (a new one when the bill has none) as a child view. */
    public void addComponent(String compKey) {
        List<String> loaded = getLoadedCompKeys();
        if (loaded.contains(compKey)) {
            return;
        }
        BillShowParameter bs = new BillShowParameter();
        bs.setFormId(compKey);
        Object pk = getModel().getDataEntity().getPkValue();
        DynamicObject compObj = DynamicObject.toLong(pk) == 0L ? null
                : QueryServiceHelper.queryOne(compKey, "id", getCompQfilter(pk, view.getEntityId(), compKey).toArray());
        if (compObj != null) {
            bs.setPkId(compObj.get("id"));
        }
        bs.setCustomParams(new LinkedHashMap<>(getCompParams(compKey)));
        bs.setCustomParam("compkey", compKey);
        setComponentStatus(bs);
        view.showForm(bs);
        // the shown page: a child view over the component bill, or over a new one
        new FormView(compObj == null ? BusinessDataServiceHelper.newDynamicObject(compKey)
                : BusinessDataServiceHelper.loadSingle(compObj.get("id"), compKey), view, bs);
        getPageCache().put(compKey, bs.getPageId());
        loaded.add(compKey);
        setLoadedCompKeys(loaded);
    }

    /** Closes the component's page. */
    public void removeComponent(String compKey) {
        String pageId = getPageCache().get(compKey);
        IFormView compView = SessionManager.getCurrent().getView(pageId);
        if (compView != null) {
            compView.close();
        }
        getPageCache().remove(compKey);
        List<String> loaded = getLoadedCompKeys();
        loaded.remove(compKey);
        setLoadedCompKeys(loaded);
    }

    public void clearComponents() {
        for (String compKey : getLoadedCompKeys()) {
            removeComponent(compKey);
        }
    }

    public void reloadComponent(String targetPage, String compKey, boolean isPlain) {
        removeComponent(compKey);
        addComponent(compKey);
    }

    /** Reloads the components (compKey -> page id) that the operation ran on. */
    public void refreshComponetByDoOp(Map<String, String> reloadCompMap, String opKey, boolean existsFailOperation,
            boolean isPlain) {
        for (Map.Entry<String, String> comp : reloadCompMap.entrySet()) {
            reloadComponent(comp.getValue(), comp.getKey(), isPlain);
        }
    }

    /** The components of the list that isShowComponent allows. */
    public Set<String> removeUnShowCompKey(List<String> compKeyList) {
        Set<String> shown = new LinkedHashSet<>();
        for (String compKey : compKeyList) {
            if (isShowComponent(compKey)) {
                shown.add(compKey);
            }
        }
        return shown;
    }

    /**
     * Whether every shown component still has its page; if one is gone the operation is
     * cancelled with a message.
     */
    public boolean continueDoOpByLoadedComp(BeforeDoOperationEventArgs evt) {
        for (String compKey : getLoadedCompKeys()) {
            if (SessionManager.getCurrent().getView(getPageCache().get(compKey)) == null) {
                view.showMessage(ResManager.loadKDString("组件页面未加载完成，请稍后再试。",
                        "PdsCompTplServiceImpl_0", "scm-pds-common"));
                evt.setCancel(true);
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the operation on every open component that takes part in it, then reloads those that
     * succeeded; false when one fails.
     */
    public boolean doOperation(String opKey) {
        boolean existsFailOperation = false;
        Map<String, String> reloadCompMap = new LinkedHashMap<>();
        List<String> attached = getAttachCompKeyList();
        for (String compKey : getLoadedCompKeys()) {
            String pageId = getPageCache().get(compKey);
            IFormView compView = SessionManager.getCurrent().getView(pageId);
            if (compView == null || !isDoCompOperation(opKey, compKey, attached.contains(compKey))) {
                continue;
            }
            OperationResult result = compView.invokeOperation(opKey);
            if (result == null || result.isSuccess()) {
                reloadCompMap.put(compKey, pageId);
            } else {
                existsFailOperation = true;
            }
        }
        refreshComponetByDoOp(reloadCompMap, opKey, existsFailOperation, false);
        return !existsFailOperation;
    }

    /** Saves the bill so that its components can name it. */
    public void saveData() {
        SaveServiceHelper.save(new DynamicObject[] {getModel().getDataEntity(true)});
    }

    /** Points the open components' bills at the bill (parentid, pentitykey). */
    public void setParentId() {
        Object pk = getModel().getDataEntity().getPkValue();
        for (String compKey : getLoadedCompKeys()) {
            IFormView compView = SessionManager.getCurrent().getView(getPageCache().get(compKey));
            if (compView != null) {
                compView.getModel().setValue("parentid", String.valueOf(pk));
                compView.getModel().setValue("pentitykey", view.getEntityId());
            }
        }
    }
}
