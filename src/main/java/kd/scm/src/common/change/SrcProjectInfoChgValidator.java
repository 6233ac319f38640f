/*
 * Validates a project-information change with only the shared bid-change check for
 * "src_projectinfo_chg", returning its failure unchanged and otherwise marking the result
 * successful.
 */
package kd.scm.src.common.change;

import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 寻源项目信息变更数据校验
 */
public class SrcProjectInfoChgValidator implements IDataValidateService {
    private static final long serialVersionUID = 1L;

    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = SrcBidChangeUtil.commonValidate(validateEvent, "src_projectinfo_chg");
        if (!result.isSuccess()) {
            return result;
        }

        result.setSuccess(true);
        return result;
    }
}
