/*
 * Shared entry points for pushing source bills into sourcing projects, built on the
 * extension-plugin factory. Most methods fill or take an ExtPluginContext and dispatch it to the
 * handlers registered under an interface or class simple name, then read results such as filters
 * or messages back from the context. pushProject first runs the project-push handlers and, only if
 * they succeed, runs the purchase-list handlers once per created project. Other methods build a
 * context from a form view for audit tips or a manual push.
 */
package kd.scm.src.common.pushproject;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsBOTPUtils;

/**
 * 寻源项目下推公共方法
 *
 *
 */
public class SrcPushProjectUtils {
    public static void pushProject(ExtPluginContext context) {
        // Creates the projects; the handlers fill targetObjs, objMap and objMap2 that the loop
        // below reads.
        ExtPluginFactory.executeExtplugin(ISrcPushProject.class.getSimpleName(), context, false);
        // If the project push failed, no purchase list is generated for any target.
        if (!context.isSucced()) {
            return;
        }
        // The context is reused: each iteration overwrites the target, project and bill, so the
        // purchase-list handlers see only the current project.
        for (DynamicObject targetObj : context.getTargetObjs()) {
            context.setTargetObj(targetObj);
            context.setProjectObj((DynamicObject) context.getObjMap().get(targetObj.getLong("id")));
            context.setBillObj((DynamicObject) context.getObjMap2().get(targetObj.getLong("id")));
            // ①获取清单
            ExtPluginFactory.executeExtplugin(ISrcPushPurlist.class.getSimpleName(), context, false);
        }
    }

    public static DynamicObject getSourceFlowObj(DynamicObject targetObj) {
        // Loads the flow configuration referenced by the target's "srctype" field, the same record
        // used for flow-based field copying.
        long flowId = targetObj.getLong("srctype.id");
        return BusinessDataServiceHelper.loadSingle(flowId, "pds_flowconfig");
    }

    public static void setResultMessage(ExtPluginContext context) {
        // For example, with an empty message and project number P001 the result is the localized
        // text filled with P001; with message "A" it becomes "A,P001".
        StringBuilder sb = new StringBuilder();
        // An empty or missing message gets the full localized text with the bill number; a
        // non-empty one is kept and gets the bill number added.
        if (null == context.getMessage() || context.getMessage().length() == 0) {
            // The localized text is a format string whose %1$s placeholder takes the project bill
            // number.
            sb = sb.append(String.format(ResManager.loadKDString("寻源项目编号：%1$s。", "SrcPushProjectUtils_0", "scm-src-common", new Object[0]), context.getProjectObj().getString("billno")));
        } else {
            sb.append(context.getMessage()).append(',').append(context.getProjectObj().getString("billno"));
        }
        context.setMessage(sb);
    }

    public static Set<Long> getSrcBillIdsByBotpLink(ExtPluginContext context) {
        // Starts from the source entry ids linked to the current target, then maps them to the ids
        // of their parent bills.
        Set<Long> entryIds = PdsBOTPUtils.getSrcEntryIdsByBotpLink(context.getTargetObj());
        QFilter qfilter = new QFilter("id", "in", entryIds);
        // The "src_demandf7two" source keeps its parent bill id in the "source" field, while all
        // other source bills use "billid".
        String billIdField = "src_demandf7two".equals(context.getSourceBill()) ? "source" : "billid";
        DynamicObjectCollection rows = QueryServiceHelper.query(context.getSourceBill(), billIdField, qfilter.toArray());
        // Collecting into a set drops duplicates, so several entries of one bill yield one id.
        return rows.stream().map(e -> e.getLong(billIdField)).collect(Collectors.toSet());
    }

    public static void applyInitBotpParam(ExtPluginContext context) {
        // These init and default-value helpers pass the handler's full class name as the extra
        // argument alongside the simple-name key.
        ExtPluginFactory.executeExtplugin(SrcApplyInitBotpParam.class.getSimpleName(), context, false, SrcApplyInitBotpParam.class.getName());
    }

    public static void applySetDefaultValue(ExtPluginContext context) {
        ExtPluginFactory.executeExtplugin(SrcApplyPushSetDefaultValue.class.getSimpleName(), context, false, SrcApplyPushSetDefaultValue.class.getName());
    }

    public static void demandInitBotpParam(ExtPluginContext context) {
        ExtPluginFactory.executeExtplugin(SrcDemandInitBotpParam.class.getSimpleName(), context, false, SrcDemandInitBotpParam.class.getName());
    }

    public static void demandSetDefaultValue(ExtPluginContext context) {
        ExtPluginFactory.executeExtplugin(SrcDemandPushSetDefaultValue.class.getSimpleName(), context, false, SrcDemandPushSetDefaultValue.class.getName());
    }

    public static void showTipsAfterApplyAudit(IFormView view, AfterDoOperationEventArgs args) {
        // Uses a fresh context carrying the view, the current record's primary key and the
        // operation result for the tip handlers.
        ExtPluginContext context = new ExtPluginContext();
        context.setView(view);
        context.setBillId(SrmCommonUtil.getPkValue(view.getModel().getDataEntity()));
        context.setAfterDoOperationEventArgs(args);

        // Tip handlers are dispatched with the flag set to true, unlike the push steps in this
        // class, which pass false.
        ExtPluginFactory.executeExtplugin(SrcApplyToProjectAfterTips.class.getSimpleName(), context, true);
    }

    public static void showTipsAfterDemandAudit(IFormView view, AfterDoOperationEventArgs args) {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(view);
        context.setBillId(SrmCommonUtil.getPkValue(view.getModel().getDataEntity()));
        context.setAfterDoOperationEventArgs(args);

        ExtPluginFactory.executeExtplugin(SrcDemandToProjectAfterTips.class.getSimpleName(), context, true);
    }

    public static QFilter getApplyQFilter(ExtPluginContext context) {
        // The handlers place their filter in the context, and it is read back from there after
        // they run.
        ExtPluginFactory.executeExtplugin(SrcApplyPushProjectGetQFilter.class.getSimpleName(), context, false, SrcApplyPushProjectGetQFilter.class.getName());
        return context.getQfilters();
    }

    public static QFilter getDemandQFilter(ExtPluginContext context) {
        ExtPluginFactory.executeExtplugin(SrcDemandPushProjectGetQFilter.class.getSimpleName(), context, false, SrcDemandPushProjectGetQFilter.class.getName());
        return context.getQfilters();
    }

    public static void applyManualPushProject(IFormView view) {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(view);
        // Both the data entity and its primary key are passed, and handleOk starts false before
        // the audit-push handlers run under the "pushproject" operation key.
        context.setBillObj(view.getModel().getDataEntity(true));
        context.setBillId(SrmCommonUtil.getPkValue(view.getModel().getDataEntity()));
        context.setOperationKey("pushproject");
        context.setHandleOk(false);

        ExtPluginFactory.executeExtplugin(SrcApplyAuditPushProject.class.getSimpleName(), context, false, SrcApplyAuditPushProject.class.getName());
    }

}
