/*
 * Clears scoring for the suppliers picked in a "return for re-tender" change, but only when the
 * "src_retender" component has isreturnbid set. First it marks those suppliers' score tasks in the
 * project with status "E". Then it deletes their technical bid scores, qualification results and
 * second-qualification results. Score tasks are filtered by "project", while result rows are
 * filtered by "billid" and by the supplier on their score task. handle returns a HandleResult that
 * it never fills.
 */
package kd.scm.src.common.change;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * kd.scm.src.common.change
 * 退回重新投标--评标——更新评分任务状态
 */
public class SrcRetenderUpdateScoreStatus implements IDataHandleService {

    private static final long serialVersionUID = 1L;

    /**
     * 业务逻辑处理服务
     *
     * @param handleEvent 事件参数对象
     * @return 处理结果
     */
    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult();

        DynamicObject compObj = getCompObj(handleEvent, "src_retender");
        // 是否返回投标
        boolean isreturnbid = compObj.getBoolean("isreturnbid");
        if(!isreturnbid){
            return result;
        }

        long projectId = handleEvent.getObj().getLong("project.id");

        // 选中供应商的评分任务
        DynamicObjectCollection rows = compObj.getDynamicObjectCollection("entryentity");
        // A Set merges suppliers that appear in several entries, so each supplier's tasks and
        // results are handled once.
        Set<Long> supplierIds = rows.stream().map(e -> e.getLong("tenderid.supplier.id")).collect(Collectors.toSet());
        updateScoreTaskStatus(projectId,supplierIds,"src_scoretask");

        // 删除技术标评分
        deleteScoreResult(projectId,supplierIds,"src_bidassess_tec");
        // 删除资格评审结果
        deleteScoreResult(projectId,supplierIds,"src_aptituderesultf7");
        // 删除资格二次评审结果
        deleteScoreResult(projectId,supplierIds,"src_aptituderesult2f7");

        return result;
    }

    // 更新选中供应商的评分任务状态
    public void updateScoreTaskStatus(long projectId,Set<Long> supplierIds,String entityName){
        QFilter qfilters = new QFilter("project", QCP.equals, projectId);
        qfilters.and("supplier",QCP.in,supplierIds);
        // Tasks already at "E" are left out, so only tasks that will change are loaded, and a
        // rerun saves nothing.
        qfilters.and("bizstatus",QCP.not_equals,"E");

        // Only bizstatus is selected, since it is the single field written before the save.
        DynamicObject[] rows =  BusinessDataServiceHelper.load(entityName, "bizstatus", qfilters.toArray());
        if(rows.length == 0){
            return;
        }
        for (DynamicObject row : rows) {
            row.set("bizstatus","E");// 评分状态
        }

        PdsCommonUtils.saveDynamicObjects(rows);

    }

    // 删除评分结果
    public void deleteScoreResult(long projectId,Set<Long> supplierIds,String entityName){
        QFilter qfilters = new QFilter("billid", QCP.equals, projectId);
        // A result row matches when the supplier on its score task is among the picked suppliers.
        // The task itself is not deleted, only reset above.
        qfilters.and("scoretask.supplier",QCP.in,supplierIds);
        DeleteServiceHelper.delete(entityName, qfilters.toArray());
    }
}
