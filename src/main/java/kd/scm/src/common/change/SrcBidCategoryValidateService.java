/*
 * Fails a category change bill whose project field is empty and passes it otherwise; no message is
 * set, so a failed result carries only its flag.
 */
package kd.scm.src.common.change;

import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;

/**
 * 采购变更单的 修改采购目录时的校验。
 */
public class SrcBidCategoryValidateService implements IDataValidateService {

    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = new ValidateResult();
        if (null == validateEvent.getObj().get("project")) {
            result.setSuccess(false);
            return result;
        }

        result.setSuccess(true);
        return result;
    }

}
