/*
 * Fills the supplier entry of a project's child view with suppliers taken from the parent
 * project's apply, demand or demand scene. process runs three steps in order: copyVerify checks
 * the preconditions and stores the project in the context, getSourceSupliers puts the source rows
 * into the context, and copyDemandSuppliers writes them into "entrysupplier". Each step reads
 * flags the step before it set, so a failed check stops the chain. The context also carries the
 * handled flag and the entry id that decide how each row is copied.
 */
package kd.scm.src.common.srcbotp;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.suplinkman.PdsLinkManFacade;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 源单单据类型为需求单时拷贝供应商信息扩展插件 <br>
 * 1. 允许源单为: 参与供应商, 场景, 申请单 <br>
 *   - 需求中如果有参与供应商, 那么直接拷贝过来 <br>
 *   - 如果有场景单, 拷贝场景单中的供应商<br>
 *   - 如果有申请单, 拷贝申请中的供应商<br>
 */
public class SrcProjectBotpSupplier implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(final ExtPluginContext context) {
        // copyVerify must run first, because the later steps read the project object it stores in
        // the context.
        copyVerify(context);
        if (!context.isVerifyOk()) {
            return;
        }
        getSourceSupliers(context);
        if (!context.isSucced()) {
            return;
        }
        copyDemandSuppliers(context);
    }

    /**
     * Copying is allowed only when there is a parent view, the project is still in the SAVE
     * status, the target supplier entry is empty (so existing rows are never added to), and the
     * project has an apply or a source demand.
     */
    public void copyVerify(final ExtPluginContext context) {
        IFormView parentView = context.getView().getParentView();
        if (parentView == null) {
            context.setVerifyOk(false);
            return;
        }
        DynamicObject projectObj = parentView.getModel().getDataEntity();
        if (!BillStatusEnum.SAVE.getVal().equals(projectObj.getString("billstatus"))) {
            context.setVerifyOk(false);
            return;
        }

        AbstractFormDataModel model = (AbstractFormDataModel) context.getView().getModel();
        if (model.getEntryRowCount("entrysupplier") > 0) {
            context.setVerifyOk(false);
            return;
        }

        // 如果申请单为空
        if (null == projectObj.get("srcapply")) {
            // 如果来源单为空
            DynamicObject sourceObj = projectObj.getDynamicObject("source");
            if (null == sourceObj) {
                context.setVerifyOk(false);
                return;
            }
            projectObj.getDynamicObject("scene");
        }
        // The project is the parent view's live data entity, so later reads see its current
        // values.
        context.setProjectObj(projectObj);
    }

    /**
     * Rows come from the apply if the project has one. Otherwise they come from the demand's
     * "entrysupplier", and if that gives none, from the scene's "suppliers". Each id is checked
     * with exists before loadSingle. An empty demand and scene ends the chain with succed set to
     * false.
     */
    public void getSourceSupliers(final ExtPluginContext context) {
        DynamicObjectCollection rows = null;
        // 如果申请单号不为空
        if (null != context.getProjectObj().get("srcapply")) {
            // 如果申请单ID存在
            long applyId = context.getProjectObj().getLong("srcapply.id");
            if (QueryServiceHelper.exists("src_apply", new QFilter[] {new QFilter("id", "=", applyId)})) {
                DynamicObject applyObj = BusinessDataServiceHelper.loadSingle(applyId, "src_apply");
                rows = applyObj.getDynamicObjectCollection("entrysupplier");
            }
        } else {
            long sourceId = context.getProjectObj().getLong("source.id");
            if (QueryServiceHelper.exists("src_demand", new QFilter[] {new QFilter("id", "=", sourceId)})) {
                DynamicObject demandObj = BusinessDataServiceHelper.loadSingle(sourceId, "src_demand");
                rows = demandObj.getDynamicObjectCollection("entrysupplier");
            }
            if (null == rows || rows.size() == 0) {
                long sceneId = context.getProjectObj().getLong("scene.id");
                if (QueryServiceHelper.exists("src_demandscene", new QFilter[] {new QFilter("id", "=", sceneId)})) {
                    DynamicObject sceneObj = BusinessDataServiceHelper.loadSingle(sceneId, "src_demandscene");
                    rows = sceneObj.getDynamicObjectCollection("suppliers");
                    // Marks the rows as scene base-data rows, whose supplier sits in "fbasedataid"
                    // rather than "supplier".
                    context.setEntryEntityId("entry");
                }
                if (null == rows || rows.size() == 0) {
                    context.setSucced(false);
                    return;
                }
            }
        }
        // In the apply branch, an empty or missing apply still reaches this point, with handled
        // set to false.
        if (null == rows || rows.size() == 0) {
            context.setHandleOk(false);
        } else {
            context.setHandleOk(true);
        }
        context.setSourceObjs(rows);
    }

    /**
     * Appends one new row per source row, typed "bd_supplier". Scene rows get their supplier and
     * details from the supplier record. Apply and demand rows get their supplier, then every other
     * property copied across.
     */
    public void copyDemandSuppliers(final ExtPluginContext context) {
        AbstractFormDataModel model = (AbstractFormDataModel) context.getView().getModel();
        List<String> properties = null;
        // "supplier" is excluded from the copy because it is set just before, directly from the
        // source row.
        Set<String> excludedFields = PdsCommonUtils.buildSet(new String[] {"fid", "supplier"});
        // The rows are added between beginInit and endInit, and the grid is refreshed once
        // afterwards through updateView.
        model.beginInit();

        DynamicObjectCollection newRows = context.getView().getModel().getEntryEntity("entrysupplier");
        // The seq counter is passed to the property copy and goes up only for copied rows. For
        // example, three demand rows get 1, 2 and 3.
        int seq = 1;
        for (DynamicObject row : context.getSourceObjs()) {
            DynamicObject newRow = newRows.addNew();
            newRow.set("suppliertype", "bd_supplier");
            if (context.isHandleOk()) {
                if ("entry".equals(context.getEntryEntityId())) {
                    newRow.set("supplier", row.get("fbasedataid"));
                    setSupplierInfo(newRow, row.getLong("fbasedataid.id"));
                } else {
                    newRow.set("supplier", row.get("supplier"));
                    // The property list is read from the first row and reused for the rest, since
                    // all rows come from one collection.
                    if (null == properties) {
                        properties = DynamicObjectUtil.getDynamicAllProperties(row);
                    }
                    PdsCommonUtils.copyDynamicObjectValue(row, newRow, properties, excludedFields,
                            seq++);
                }
            } else {
                newRow.set("supplier", row.get("fbasedataid"));
                setSupplierInfo(newRow, row.getLong("fbasedataid.id"));
            }
        }
        model.endInit();
        context.getView().updateView("entrysupplier");

    }

    /**
     * Loads the whole supplier record for each row, then fills in the name, credit code and
     * contact fields from the linkman data that PdsLinkManFacade returns.
     */
    public void setSupplierInfo(final DynamicObject newRow, final long supplierId) {
        DynamicObject bdSupplier = BusinessDataServiceHelper.loadSingle(supplierId,
                "bd_supplier");
        newRow.set("supname", bdSupplier.getString("name"));
        newRow.set("societycreditcode", bdSupplier.getString("societycreditcode"));
        Map<String, String> supMap = PdsLinkManFacade.getSupplierLinkMan(bdSupplier);
        newRow.set("linkman", supMap.get("linkman"));
        newRow.set("phone", supMap.get("phone"));
        newRow.set("duty", supMap.get("duty"));
        newRow.set("email", supMap.get("email"));
        newRow.set("address", supMap.get("address"));
    }

}
