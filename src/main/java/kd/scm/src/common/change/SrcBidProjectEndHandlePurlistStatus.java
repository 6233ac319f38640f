/*
 * Finishes a project end change (termination or failed bid) for the project's one-time purchase
 * list rows. handle reads the project id from the change object and looks up the src_projectend
 * record bound to the change to settle a business type. It then calls updatePurlistStatus, which
 * marks the project's still-open list rows as terminated, saves them and reruns the comparison
 * calculation. handle then reports success and writes it to the change log through handleLog.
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
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.calc.SrcCalcHelper;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 项目终止或废标，处理一次性物料状态。
 * 
 *
 */
public class SrcBidProjectEndHandlePurlistStatus implements IDataHandleService {

    private static final long serialVersionUID = 4779904550923800796L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult();
        DynamicObject bidChangeObj = handleEvent.getObj();
        long projectId = bidChangeObj.getDynamicObject("project").getLong("id");
        String bizType = null;
        // The end record is matched by parentid against the change's primary key as a string; when
        // no record matches, bizType stays null.
        DynamicObject projectEndObj = BusinessDataServiceHelper.loadSingle("src_projectend", "biztype,currentnode",
                new QFilter[] { new QFilter("parentid", "=", String.valueOf(bidChangeObj.getPkValue())) });
        if (null != projectEndObj) {
            bizType = projectEndObj.getString("biztype");
        }
        // A null, empty or whitespace-only biztype falls back to the CLOSED process status value,
        // so updatePurlistStatus always receives a non-blank string.
        if (null == bizType || "".equals(bizType.trim())) {
            bizType = ProcessStatusEnums.CLOSED.getValue();
        }
        this.updatePurlistStatus(projectId, bizType);
        String message = ResManager.loadKDString("变更成功", "SrcBidProjectEndHandlePurlistStatus_0", "scm-src-common");
        result.setSuccess(true);
        result.setMessage(message);
        this.handleLog(handleEvent, message);
        return result;
    }

    /**
     * 更新一次性物料
     * 
     * @param projectId
     * @param bizType
     */
    public void updatePurlistStatus(long projectId, String bizType) {

        // Only rows of this project still in OPENED entry status are loaded, so rows already
        // terminated are left alone and a second run finds nothing to change.
        QFilter qfilter = new QFilter("project", QCP.equals, projectId);
        qfilter.and("entrystatus", QCP.equals, ProjectStatusEnums.OPENED.getValue());
        DynamicObject[] purlistObjs = BusinessDataServiceHelper.load("src_purlistf7", "entrystatus", qfilter
                .toArray());

        // With no open rows the method returns before saving and before the comparison is
        // recalculated.
        if (null == purlistObjs || purlistObjs.length == 0) {
            return;
        }

        for (DynamicObject purlistObj : purlistObjs) {
            purlistObj.set("entrystatus", ProjectStatusEnums.TERMINATED.getValue());
        }
        // All rows are saved in one batch, and only then is src_compare recalculated for the
        // project, so the calculation runs after the terminated statuses are stored.
        PdsCommonUtils.saveDynamicObjects(purlistObjs);

        // 重新综合计算比价
        SrcCalcHelper.syntheticalCalculate("src_compare", projectId);
    }

    /**
     * 日志
     * 
     * @param handleEvent
     * @param message
     */
    public void handleLog(HandleEvent handleEvent, String message) {
        // The change object is read again from the event and written to the shared change log with
        // the message.
        DynamicObject bidChange = handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange, message);
    }
}
