/*
 * Creates open-bid control tasks after a bid change bill is applied. handle calls
 * createControlDetail, which reloads the project and, only when its projectf7 has open control
 * enabled, builds an ExtPluginContext and passes it to PdsOpenControlFacade; the outcome is then
 * logged through SrcBidChangeUtil.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.opencontrol.PdsOpenControlFacade;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 采购变更单的 变更后的开标控制任务生成
 */
public class SrcBidChgOpenCtlDetailCreater implements IDataHandleService {
    private static final long serialVersionUID = 1L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {

        // This failure text is replaced before use; if createControlDetail throws, no result is
        // returned at all.
        String message = ResManager.loadKDString("补充供应商--变更后处理--创建开标管控任务失败。", "SrcBidChgOpenCtlDetailCreater_2", "scm-src-common");

        HandleResult result = new HandleResult();
        result.setSuccess(false);

        // 2.生成开标控制任务
        createControlDetail(handleEvent.getObj());

        // Success is reported also when open control is off and no task was created.
        result.setSuccess(true);
        message = ResManager.loadKDString("补充供应商--变更后处理--创建开标管控任务成功。", "SrcBidChgOpenCtlDetailCreater_3", "scm-src-common");
        result.setMessage(message);

        // 3.日志
        handleLog(handleEvent, message);

        return result;
    }

    /**
     * 开标管控任务生成.
     */
    protected void createControlDetail(DynamicObject bidChangeObj) {
        long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, "src_project");
        //项目F7是否开启开标管控
        boolean isopencontrol = projectObj.getBoolean("projectf7.isopencontrol");
        if (!isopencontrol) {
            return;
        }

        ExtPluginContext extContext = new ExtPluginContext();
        extContext.setProjectId(projectId);
        extContext.setProjectObj(projectObj);
        //bill型单据
        extContext.setBillObj(projectObj);
        extContext.setEntityId("src_bidchange");

        PdsOpenControlFacade.createControlDetail(extContext);
    }

    @Override
    public void handleLog(HandleEvent handleEvent, String message) {
        DynamicObject bidChange = handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange, message);
    }
}
