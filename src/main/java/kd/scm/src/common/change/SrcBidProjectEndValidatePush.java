/*
 * Fails a project end change when SrcContractUtils.contractHasPush returns a message for the
 * change's project. A null message, or a change with no project, leaves the result as constructed.
 */
package kd.scm.src.common.change;

import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.src.common.contract.SrcContractUtils;

public class SrcBidProjectEndValidatePush implements IDataValidateService {

    private static final long serialVersionUID = 8105048160440963722L;

    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = new ValidateResult();
        
        // A change without a project is not checked at all.
        if (null != validateEvent.getObj().get("project")) {

            String message = SrcContractUtils.contractHasPush(validateEvent.getObj().getDynamicObject("project"));
            if (null != message) {
                getUnSuccedResult(result, message);
            }
        }
        return result;
    }

}
