/*
 * Checks whether a ratio type change may go ahead by asking SrcBidChangeUtil about the
 * pre-decision and the decision documents of the change object. Each non-null message is
 * collected, and the pre-decision one is followed by a newline. If anything was collected, the
 * joined text fails the result; otherwise the result succeeds.
 */
package kd.scm.src.common.change;

import java.util.Objects;

import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 定标份额分配方式状态校验
 */
public class SrcRatioTypeChgValidateService implements IDataValidateService {
    private static final long serialVersionUID = 1L;
    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = new ValidateResult();
        StringBuilder sb = new StringBuilder();
        
        String preMsg = SrcBidChangeUtil.preDecisionIsSubmitOrAudit(result, validateEvent.getObj());
        if(Objects.nonNull(preMsg)) {
        	sb.append(preMsg).append("\n");
        }
        
        String msg = SrcBidChangeUtil.decisionIsSubmitOrAudit(result, validateEvent.getObj());
        if(Objects.nonNull(msg)) {
        	sb.append(msg);
        }
        
        // Success is decided here only by whether either message was collected, whatever the
        // helpers set on the result.
        if (sb.length() > 0) {
            result.setMessage(sb.toString());
            result.setSuccess(false);
        } else {
            result.setSuccess(true);
        }
        return result;
    }
}
