/*
 * Resets the sourcing demand scene of the ended project to status "A", then reports success and
 * writes it to the change log. The scene id comes from the project on the change object, read
 * through the scene.id path.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.StringUtils;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.src.common.util.SrcBidChangeUtil;
import kd.scm.src.common.util.SrcDemandUtils;

/**
 * 恢复寻源需求场景状态
 *
 */
public class SrcBidProjectEndHandleSceneStatus implements IDataHandleService {

    private static final long serialVersionUID = 1L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult();
        DynamicObject bidChangeObj = handleEvent.getObj();
        String sceneId = bidChangeObj.getDynamicObject("project").getString("scene.id");
        // An empty scene id skips the update, but success is still returned and logged.
        if (StringUtils.isNotEmpty(sceneId)) {
            // The second argument is passed as null, and "A" is the status the scene is set to.
            SrcDemandUtils.updateSceneStatus(sceneId, null, "A");
        }

        String message = ResManager.loadKDString("变更成功", "SrcBidProjectEndHandleSceneStatus_0", "scm-src-common");
        result.setSuccess(true);
        result.setMessage(message);
        this.handleLog(handleEvent, message);
        return result;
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
