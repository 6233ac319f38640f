/*
 * Unbinds demand data from a project being ended. handle reads the project id and first clears
 * project and scene on the demand bills bound to it. It then resets the demand details of that
 * project. Each step loads by project id, changes fields in memory and saves its own batch. Unlike
 * the other handlers here, it writes no change log.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 清除寻源绑定的需求信息
 * 
 */
public class SrcBidProjectEndHandleSceneStatus2 implements IDataHandleService {

    private static final long serialVersionUID = 1L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult();
        DynamicObject bidChangeObj = handleEvent.getObj();
        // The project id is read directly through the project.id path on the change object.
        long projectId = bidChangeObj.getLong("project.id");
        this.updateDemandStatus(projectId);
        this.updateApplyStatus(projectId);
        String message = ResManager.loadKDString("变更成功", "SrcBidProjectEndHandleSceneStatus2_0", "scm-src-common");
        result.setSuccess(true);
        result.setMessage(message);
        return result;
    }

    /**
     * 清除需求单据绑定的项目和场景
     * 
     * @param projectId
     */
    public void updateDemandStatus(long projectId) {
        QFilter qfilter = new QFilter("project", QCP.equals, projectId);
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_demandf7two", "project,scene", qfilter.toArray());
        // When no demand bill references the project, nothing is saved.
        if (rows.length == 0) {
            return;
        }
        for (DynamicObject row : rows) {
            // Clearing both references means the project filter no longer matches these bills, so
            // a repeat run loads no rows.
            row.set("project", null);
            row.set("scene", null);
        }
        PdsCommonUtils.saveDynamicObjects(rows);
    }

    /**
     * 恢复需求明细状态并清除绑定的项目
     * 
     * @param projectId
     */
    public void updateApplyStatus(long projectId) {
        QFilter qfilter = new QFilter("project", QCP.equals, projectId);
        // Only details whose parent bill has isproject not equal to "0" are reset; details under
        // bills with isproject "0" keep their status, quantity and project.
        qfilter.and("billid.isproject", QCP.not_equals, "0");
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_detail", "demandstatus,demandqty,project",
                qfilter.toArray());
        if (rows.length == 0) {
            return;
        }
        for (DynamicObject row : rows) {
            // Each matching detail goes back to demand status "A", loses its demand quantity and
            // is unbound from the project, so a later run with the same id finds none of them.
            row.set("demandstatus", "A");
            row.set("demandqty", null);
            row.set("project", null);
        }
        PdsCommonUtils.saveDynamicObjects(rows);
    }
}
