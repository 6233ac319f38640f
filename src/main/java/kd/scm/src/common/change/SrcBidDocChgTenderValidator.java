/*
 * Refuses a bid-document change once any tender bill for the project has reached audited status,
 * after the shared "src_biddoc_chg" validation passes. It runs a single existence query on
 * tnd_tenderbill, filtered by project key and audited bill status.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * @Description 招标变更单-更换标书分录-验证规则。<br>
 * 此规则验证以下内容：项目存在已审核的投标单时，不允许变更招标文件。
 */
public class SrcBidDocChgTenderValidator implements IDataValidateService {

    private static final long serialVersionUID = 1L;

    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = SrcBidChangeUtil.commonValidate(validateEvent, "src_biddoc_chg");
        if (!result.isSuccess()) {
            return result;
        }
        // Tender bills in any other bill status do not block the change; only audited ones match
        // this filter.
        QFilter qfilter = new QFilter("project", "=", SrmCommonUtil.getPkValue(result.getProjectObj()));
        qfilter.and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        if (QueryServiceHelper.exists("tnd_tenderbill", qfilter.toArray())) {
        	// 验证不通过:该项目供应商已投标，不允许变更招标文件。
            return getUnSuccedResult(result, ResManager.loadKDString("该项目供应商已投标，不允许变更招标文件。", 
            		"SrcBidDocChgTenderValidator_0", "scm-src-common", new Object[0]));
        }
        // The shared-check result is returned as is, with its success flag and project data
        // unchanged.
        return result;
    }
 
}
