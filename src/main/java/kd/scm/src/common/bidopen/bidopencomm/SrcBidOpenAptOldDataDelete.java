/*
 * Clears the earlier qualification-review data of the project open in the view and resets its
 * pushed flags so the review can be run again. The steps in deleteOldData run in a fixed order:
 * score tasks are voided or deleted, then result rows, then suggestion rows and their summary
 * attachments are deleted, and then the application-receipt config and three supplier lists have
 * their pushed status reset. Every step filters on the same primary key, taken from the view's
 * main data entity. The view's entity id picks base type "4" for src_aptitudeaudit and "7" for any
 * other form, and picks isaptpush2 instead of isaptpush on src_aptitudeaudit2.
 */
package kd.scm.src.common.bidopen.bidopencomm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.ISrcBidOpenHandler;
import kd.scm.src.common.bidopen.SrcBidOpenContext;
import kd.scm.src.common.util.SrcAptitudeUtils;

/**
 * 删除开标表历史的评审结果的评审建议
 */

public class SrcBidOpenAptOldDataDelete implements ISrcBidOpenHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcBidOpenContext context) {
        this.deleteOldData(context);
    }

    /**
     * 清理资格评审的历史数据，并重置相关推送状态。
     *
     * @param context 开标上下文
     */
    protected void deleteOldData(SrcBidOpenContext context) {
        IFormView view = context.getView();
        // This key is the project id that every filter in the cleanup steps below matches against.
        long projectId = SrmCommonUtil.getPkValue(view.getModel().getDataEntity());

        // 1.处理评分任务
        invalidScoreTask(view, projectId);

        // 2.删除评分结果
        deleteAptitudeResult(view, projectId);

        // 3.评审建议删除
        deleteSuggestion(view, projectId);

        // 4.更新资格申请文件接收是否已推送至评审状态
        updateAptitudeConfig(view, projectId);

        // 5.把开标名单的 是否已推送至评分状态字段更新
        updateSupplier(view, projectId, "src_bidopensupplier");

        // 6.招标公告供应商 是否已推送至评分状态字段更新
        updateSupplier(view, projectId, "src_supplierinvite");

        // 7.公告供应商 是否已推送至评分状态字段更新
        updateSupplier(view, projectId, "src_enrollsupplier");

    }

    /**
     * 评分任务子单更新 资格模型中子单删除或业务状态字段改为作废
     *
     * @param view      单据视图
     * @param projectId 项目ID
     */
    protected void invalidScoreTask(IFormView view, long projectId) {
        QFilter taskFilter = new QFilter("project", "=", projectId);
        // Only src_aptitudeaudit maps to base type "4"; any other entity id, src_aptitudeaudit2
        // included, maps to "7". deleteSuggestion uses the same split.
        if (view.getEntityId().equals("src_aptitudeaudit")) {
            taskFilter.and("indextype.basetype", "=", "4");
        } else {
            taskFilter.and("indextype.basetype", "=", "7");
        }

        //供应商回复资格时直接删除评分任务，否则将评分任务置为作废
        if (SrcAptitudeUtils.isSupplierReplyAptitude(view.getModel().getDataEntity())) {
            // On this path the tasks are deleted whatever their bizstatus is, so the "E" condition
            // is added only on the void path.
            DeleteServiceHelper.delete("src_scoretask", taskFilter.toArray());
        } else {

            // Tasks that are already "E" are left out, so only rows that really change are loaded
            // and saved.
            taskFilter.and("bizstatus", "!=", "E");

            DynamicObject[] rows = BusinessDataServiceHelper.load("src_scoretask", "bizstatus", taskFilter.toArray());

            // When no task needs voiding, the method returns before the save call.
            if (rows.length == 0) {
                return;
            }

            for (DynamicObject row : rows) {
                row.set("bizstatus", "E");
            }

            PdsCommonUtils.saveDynamicObjects(rows);
        }
    }

    /**
     * 评审结果 删除
     */
    protected void deleteAptitudeResult(IFormView view, long projectId) {
        // The filter has no base-type condition; which result entity is cleared depends on the key
        // that SrcAptitudeUtils derives from the view.
        QFilter resultFilter = new QFilter("billid", "=", projectId);
        DeleteServiceHelper.delete(SrcAptitudeUtils.getAptitudeResultF7Key(view), resultFilter.toArray());
    }

    /**
     * 评审建议 删除
     */
    protected void deleteSuggestion(IFormView view, long projectId) {
        // Suggestions are reached through their billid reference, matching that bill's project and
        // base type.
        QFilter sugFilter = new QFilter("billid.project", "=", projectId);

        if (view.getEntityId().equals("src_aptitudeaudit")) {
            sugFilter.and("billid.basetype", "=", "4");
        } else {
            sugFilter.and("billid.basetype", "=", "7");
        }

        //先删除详细的评审建议表
        DeleteServiceHelper.delete("src_scoresuggestionf7", sugFilter.toArray());

        //再删除汇总评审建议附件表
        String billId = null;
        if (view.getEntityId().equals("src_aptitudeaudit")) {
            // The summary attachment row is keyed by a string of the project id, an underscore and
            // the base type. For example, project 1001 on src_aptitudeaudit gives "1001_4". The
            // base type must be the same one used for the detail deletion above.
            billId = new StringBuilder().append(String.valueOf(projectId)).append('_').append("4").toString();
        } else {
            billId = new StringBuilder().append(String.valueOf(projectId)).append('_').append("7").toString();
        }

        QFilter qfilters = new QFilter("finterid", "=", billId);
        qfilters.and("fattachmentpanel", "=", "attachmentpanel");
        qfilters.and("fbilltype", "=", "src_scoresuggestion");

        DeleteServiceHelper.delete("bos_attachment", qfilters.toArray());
    }

    /**
     * 更新供应商申请文件接收信息 资格申请文件接收是否已推送至评审状态
     *
     * @param view      单据视图
     * @param projectId 项目ID
     */
    protected void updateAptitudeConfig(IFormView view, long projectId) {
        QFilter configFilter = new QFilter("billid", "=", projectId);
        // Only config rows not already in status "A" are loaded; each is set back to "A" and
        // saved.
        configFilter.and("entrystatus", "!=", "A");

        DynamicObject[] rows = BusinessDataServiceHelper.load(SrcAptitudeUtils.getAptitudeConfigF7Key(view), "entrystatus", configFilter.toArray());

        for (DynamicObject row : rows) {
            row.set("entrystatus", "A");
        }

        PdsCommonUtils.saveDynamicObjects(rows);

    }


    /**
     * 供应商 是否已推送至评分状态字段更新
     */
    protected void updateSupplier(IFormView view, long projectId, String entityName) {
        String fieldName = "isaptpush";
        // Only the src_aptitudeaudit2 form uses the second flag field; every other form resets
        // isaptpush.
        if (view.getEntityId().equals("src_aptitudeaudit2")) {
            fieldName = "isaptpush2";
        }

        QFilter qFilter = new QFilter("billid", "=", projectId);
        // Rows whose flag is already "1" are loaded and switched to "0", so they can be pushed to
        // scoring again.
        qFilter.and(fieldName, "=", "1");

        DynamicObject[] rows = BusinessDataServiceHelper.load(entityName, fieldName, qFilter.toArray());

        for (DynamicObject row : rows) {
            row.set(fieldName, "0");
        }

        PdsCommonUtils.saveDynamicObjects(rows);
    }


}
