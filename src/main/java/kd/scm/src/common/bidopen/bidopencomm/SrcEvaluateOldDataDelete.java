/*
 * Clears a project's earlier expert evaluation so it can be reopened. process hands off to
 * deleteOldData, which takes the project key from the form's data entity and then runs the steps
 * in a fixed order. It deletes score tasks, aptitude review results and index entries linked to
 * the project, sets evaluation config rows back to status A and resets the experts' push flags to
 * 0. Last, it refreshes the expert push state through SrcEvaluateUtils. The two update steps load
 * only rows not yet in their target state.
 */
package kd.scm.src.common.bidopen.bidopencomm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcEvaluateUtils;

/**
 * <p>专家评分重新打开删除数据</p>
 * 
 */
public class SrcEvaluateOldDataDelete implements IExtPluginHandler {

    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1l;
    
    @Override
    public void process(ExtPluginContext context) {
        deleteOldData(context);
    }
    
    /**
     * @param context 表单上下文
     */
    public void deleteOldData(ExtPluginContext context) {
        IFormView view = context.getView();
        // The project key is the primary key of the form's current data entity, and every later
        // step filters on this one id.
        long projectId = SrmCommonUtil.getPkValue(view.getModel().getDataEntity());
        //删除打分记录表数据
        deleteScoreTask(view, projectId);
        //删除专家资质性审查
        deleteAptitudeResult(view, projectId);
        //删除文件启封
        deleteIndexF7(view, projectId);
        //恢复评审项信息
        updateEvaluateConfig(view, projectId);
        // 释放专家状态
        updateExpertStatus(view, projectId);
        // 刷新专家推送按钮状态
        SrcEvaluateUtils.updateExpertPushStatus(projectId, false);
    }

    public void deleteScoreTask(IFormView view, long projectId) {
        QFilter taskFilter = new QFilter("project", "=", projectId);
        // Score tasks are matched on the project field, while the other entities below hold the
        // project id in billid.
        DeleteServiceHelper.delete("src_evaluatetask", taskFilter.toArray());
    }
    
    public void deleteAptitudeResult(IFormView view, long projectId) {
        QFilter resultFilter = new QFilter("billid", "=", projectId);
        DeleteServiceHelper.delete("src_evaluateresultf7", resultFilter.toArray());
    }
    
    public void deleteIndexF7(IFormView view, long projectId) {
        QFilter indexfilter = new QFilter("billid", "=", projectId);
        DeleteServiceHelper.delete("src_indexf7", indexfilter.toArray());
    }
    
    public void updateEvaluateConfig(IFormView view, long projectId) {

        QFilter configFilter = new QFilter("billid", "=", projectId);
        // Rows already at A are left out, so only rows that need the revert are loaded and saved.
        // For example, rows with statuses A, B and C load two rows.
        configFilter.and("entrystatus", "!=", "A");
        DynamicObject[] rows = BusinessDataServiceHelper
                .load("src_evaluateconfigf7", "entrystatus", configFilter.toArray());
        // Only entrystatus is selected, and it is the one field changed before the save.
        for (DynamicObject row : rows) {
            // 状态恢复为A
            row.set("entrystatus", "A");
        }
        // The status change exists only in memory until this save writes the loaded rows.
        PdsCommonUtils.saveDynamicObjects(rows);
    }


    /**
     * 更新专家里面的状态位，如果已经推送过，释放状态，如果没有推送，就不管
     * @param view 视图
     * @param projectId 评审项目id
     */
    public void updateExpertStatus(IFormView view, long projectId) {
        // 再次改为没有推送过
        QFilter qFilter = new QFilter("billid", "=", projectId);
        // Experts whose flag is already 0 are not loaded, so a second run finds no rows to reset.
        qFilter.and("isevaluatepush", "=", "1");
        // 如果专家已经推送过，已经评审过，属于再次，更新评审状态为false,等于针对单个专家释放评审
        DynamicObject[] rows = BusinessDataServiceHelper
            .load("src_evaluateexpertf7", "isevaluatepush", qFilter.toArray());
        for (DynamicObject row : rows) {
            // 状态更改为未推送
            row.set("isevaluatepush", "0");
        }
        PdsCommonUtils.saveDynamicObjects(rows);
    }
}
