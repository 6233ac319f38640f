/*
 * Puts the bidding rule of an ended project back to the evaluating status. handle reads the
 * project id and calls updateVieStatus. That method loads the src_vie_rule record whose primary
 * key equals the project id. It sets the rule's bidstatus, and the last round's turnsbidstatus
 * when a last round exists, to EVALUATING, then saves the rule. handle reports and logs success
 * even when no rule was found.
 */
package kd.scm.src.common.change;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 处理竞价状态，恢复至评审中。
 * 
 *
 */
public class SrcBidProjectEndHandleVieStatus implements IDataHandleService {

    private static final long serialVersionUID = 4779901550923200713L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        HandleResult result = new HandleResult();
        DynamicObject bidChangeObj = handleEvent.getObj();
        long projectId = bidChangeObj.getDynamicObject("project").getLong("id");
        this.updateVieStatus(projectId);
        String message = ResManager.loadKDString("变更成功", "SrcBidProjectEndHandleVieStatus_0", "scm-src-common");
        result.setSuccess(true);
        result.setMessage(message);
        this.handleLog(handleEvent, message);
        return result;
    }

    /**
     * 更新竞价状态
     * 
     * @param projectId
     */
    public void updateVieStatus(long projectId) {
        // The rule shares the project's id as its key; projects without a bidding rule return here
        // without loading anything.
        if (!QueryServiceHelper.exists("src_vie_rule", projectId)) {
            return;
        }
        DynamicObject vieRuleObj = BusinessDataServiceHelper.loadSingle(projectId, "src_vie_rule");
        // The load can still return null, for example if the record is removed between the check
        // and the load, so this second guard stays.
        if (Objects.isNull(vieRuleObj)) {
            return;
        }
        vieRuleObj.set("bidstatus", SrcVieStatusEnums.EVALUATING.getValue());
        // The last round is taken from the rule with a null second argument; when no round is
        // found, only the rule-level status changes.
        DynamicObject turnsObj = PdsVieHelper.getLastVieTurnsObj(vieRuleObj, null);
        if (null != turnsObj) {
            turnsObj.set("turnsbidstatus", SrcVieStatusEnums.EVALUATING.getValue());
        }
        // One save is made after both statuses are set, passing only the rule object.
        PdsCommonUtils.saveDynamicObjects(new DynamicObject[] { vieRuleObj });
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
