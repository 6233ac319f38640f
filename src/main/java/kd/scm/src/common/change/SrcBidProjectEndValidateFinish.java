/*
 * Rejects ending or failing a project that has already reached the FINISHED node. When the change
 * has no project, the result is marked failed with no message. When the project's
 * currentnode.number equals the FINISHED value, a failed result with a localized message is
 * returned; otherwise the result comes back unchanged.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.pds.common.enums.PdsBizNodeEnums;

/**
 * 验证项目是否完成
 * 
 *
 */
public class SrcBidProjectEndValidateFinish implements IDataValidateService {

    private static final long serialVersionUID = 1L;

    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = new ValidateResult();
        DynamicObject projectObj = (DynamicObject) validateEvent.getObj().get("project");
        if (null == projectObj) {
            result.setSuccess(false);
        } else {
            String currentNode = projectObj.getString("currentnode.number");
            // The comparison is called on the enum value, so a null node number counts as not
            // finished and lets the change pass.
            if (PdsBizNodeEnums.FINISHED.getValue().equals(currentNode)) {
                return getUnSuccedResult(
                        result,
                        ResManager.loadKDString("当前项目已完成，不允许终止或废标。", "SrcBidProjectEndValidateFinish_0",
                                "scm-src-common"));
            }
        }

        return result;
    }
}
