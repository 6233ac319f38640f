/*
 * Validates a bid change bill by running two SrcBidChangeUtil checks, one on the pre-decision and
 * one on the decision, each returning a message or null.
 */
package kd.scm.src.common.change;

import java.util.Objects;

import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 采购变更单的校验：定标单已提交或已审核时不允许变更
 */
public class SrcBidApplyOpenValidateService implements IDataValidateService {

    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = new ValidateResult();
        StringBuilder sb = new StringBuilder();
        String preMsg = SrcBidChangeUtil.preDecisionIsSubmitOrAudit(result, validateEvent.getObj());
        if (Objects.nonNull(preMsg)) {
            sb.append(preMsg).append("\n");
        }
        String msg = SrcBidChangeUtil.decisionIsSubmitOrAudit(result, validateEvent.getObj());
        if (Objects.nonNull(msg)) {
            sb.append(msg);
        }
        // Either non-null message fails the result; the first is followed by a newline so both
        // read as separate lines, and with neither the result succeeds with no message.
        if (sb.length() > 0) {
            result.setMessage(sb.toString());
            result.setSuccess(false);
        } else {
            result.setSuccess(true);
        }
        return result;
    }

}
