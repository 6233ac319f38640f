/*
 * Opens the supplier notice bill linked to a source bill, and runs supplier notification through
 * an extension plugin. showNoticeSup looks for an existing notice by source bill id, source entity
 * name and, when given, letter type. It opens that notice in a status matching its stored state,
 * or opens a new one seeded with the source keys. notifySupplier packs the view, bill, operation
 * key, tip message and letter type into a plugin context and runs the plugin whose number is built
 * from the entity id, the operation key and the handler class name.
 */
package kd.scm.src.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.BillFormUtil;
import kd.scm.pds.common.enums.PdsLettersTypeEnum;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.src.common.notice.SrcNotifySupplierHandler;

public class SrcNoticeSupUtil {

    public static void showNoticeSup(DynamicObject obj, IFormView view) {
        // Without a letter type the lookup ignores letter type and an empty letterstype parameter
        // is passed.
        showNoticeSup(obj, view, null);
    }

    public static void showNoticeSup(DynamicObject obj, IFormView view, PdsLettersTypeEnum lettersType) {
        Object pkVal = obj.getPkValue();
        String entityKey = obj.getDynamicObjectType().getName();
        Map<String, Object> params = new HashMap<>(2);
        long noticeId = 0;
        // The source bill id is compared in its string form.
        QFilter noticeFilter = new QFilter("srcbillid", "=", String.valueOf(pkVal));
        noticeFilter.and("srcbilltype", "=", entityKey);
        if (null != lettersType) {
            noticeFilter.and("supplierentry.supletterstype", "=", lettersType.getVal());
        }
        DynamicObject noticeObj = QueryServiceHelper.queryOne("pds_noticesupplier", "id,billstatus", new QFilter[] {noticeFilter});
        String billStatus = null;
        if (null != noticeObj) {
            billStatus = noticeObj.getString("billstatus");
            noticeId = noticeObj.getLong("id");
        } else {
            // Source keys are passed only for a new notice, so the new bill can be linked back to
            // its source.
            params.put("srcbillid", pkVal);
            params.put("srcbilltype", entityKey);
        }

        if (lettersType != null) {
            params.put("letterstype", lettersType.getVal());
        }else {
            params.put("letterstype", "");
        }
        // noticeId stays zero when no notice was found, which marks the opened form as a new bill.
        if (0 == noticeId) {
            // 是否新增的单据
            params.put("noticesupplier_isnew", "1");
        }
        BillShowParameter showParam = BillFormUtil.assembleShowBillFormParam("pds_noticesupplier",
                ShowType.MainNewTabPage, OperationStatus.EDIT, noticeId, params, null);

        // Saved notices open editable and submitted or audited ones open in those states; a new
        // notice keeps the default status.
        if (Objects.equals(BillStatusEnum.SAVE.getVal(), billStatus)) {
            showParam.setBillStatus(BillOperationStatus.EDIT);
        } else if (Objects.equals(BillStatusEnum.SUBMIT.getVal(), billStatus)) {
            showParam.setBillStatus(BillOperationStatus.SUBMIT);
        } else if (Objects.equals(BillStatusEnum.AUDIT.getVal(), billStatus)) {
            showParam.setBillStatus(BillOperationStatus.AUDIT);
        }

        view.showForm(showParam);
    }

    public static void notifySupplier(IFormView view, DynamicObject billObj, String operationKey, PdsLettersTypeEnum lettersType, String tipMessage) {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(view);
        context.setOperationKey(operationKey);
        context.setVerifyMessage(tipMessage);
        context.setBillObj(billObj);
        Map<Object, Object> paramMap = new HashMap<Object, Object>(1);
        paramMap.put("letterstype", lettersType);
        context.setParamMap(paramMap);

        // For entity "src_project" and operation "notify" the plugin number is
        // "src_project_notify_SrcNotifySupplierHandler".
        String number = view.getEntityId() + '_' + operationKey + '_'
                + SrcNotifySupplierHandler.class.getSimpleName();
        ExtPluginFactory.executeExtplugin(number, context, false);

    }
}
