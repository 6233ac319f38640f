/*
 * Rejects a bid-document change once the project's open status is anything other than the
 * not-opened value, after the shared "src_biddoc_chg" validation has passed.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * @Description 招标变更单-更换标书分录-验证规则：项目已开标时不允许变更招标文件
 */
public class SrcBidDocChgBidOpenValidator implements IDataValidateService {
    private static final long serialVersionUID = 1L;
    
    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = SrcBidChangeUtil.commonValidate(validateEvent, "src_biddoc_chg");
        if (!result.isSuccess()) {
            return result;
        }
        String openStatus = result.getProjectObj().getString("openstatus");
        // The comparison is called on the enum value, so a null open status also counts as opened
        // and fails.
        if (!BidOpenStatusEnums.NOOPEN.getValue().equals(openStatus)) {
        	// 验证不通过：该项目已开标，不允许变更招标文件。
            return getUnSuccedResult(result, ResManager.loadKDString("该项目已开标，不允许变更招标文件。", 
            		"SrcBidDocChgBidOpenValidator_0", "scm-src-common", new Object[0]));
        }
        return result;
    }
 
}
