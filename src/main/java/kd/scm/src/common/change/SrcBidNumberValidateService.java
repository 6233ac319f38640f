/*
 * Validates a bid-package change by passing a fresh result and the change object to
 * SrcBidChangeUtil.decisionIsAudit, which fills the result that is then returned.
 */
package kd.scm.src.common.change;

import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * @Description 标包变更数据块验证
 */
public class SrcBidNumberValidateService implements IDataValidateService {

    private static final long serialVersionUID = 1L;

    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = new ValidateResult();

        SrcBidChangeUtil.decisionIsAudit(result, validateEvent.getObj());
        return result;
    }

}
