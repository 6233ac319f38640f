/*
 * Checks a recommended-scheme change before it is applied, with each failure returning at once
 * with its own message. The shared check for the "src_schemechg" component runs first, and its
 * failure is passed straight back. After that, the new scheme must be present. It must also differ
 * from the prior scheme when a prior scheme exists. Finally, no "src_decision" record found for
 * the project may be in a status other than saved.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * kd.scm.src.common.change
 * 推荐方案变更校验
 */
public class SrcSchemeChgValidateService implements IDataValidateService{

    private static final long serialVersionUID = 1L;

    /**
     * 校验运行时调用
     * @param validateEvent 参数对象
     * @return
     */
    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = SrcBidChangeUtil.commonValidate(validateEvent, "src_schemechg");
        if(!result.isSuccess()){
            return result;
        }
        //变更后与变更前的推荐方案
        DynamicObject schemeObj = result.getChgCompObj().getDynamicObject("scheme");
        DynamicObject preSchemeObj = result.getChgCompObj().getDynamicObject("prescheme");

        if (null == schemeObj) {
            result.setMessage(ResManager.loadKDString("推荐方案(变更后)不允许为空。","SrcSchemeChgValidateService_0", "scm-src-common"));
            result.setSuccess(false);
            return result;
        }

        // With no prior scheme, the equality test is skipped. Keys are compared as numbers, so
        // prior 100 and new 100 are rejected.
        if (null != preSchemeObj && SrmCommonUtil.getPkValue(preSchemeObj) == SrmCommonUtil.getPkValue(schemeObj)) {
            result.setMessage(ResManager.loadKDString("推荐方案(变更后)与推荐方案(变更前)相同，不允许变更推荐方案。","SrcSchemeChgValidateService_2", "scm-src-common"));
            result.setSuccess(false);
            return result;
        }

        // The "src_decision" lookup uses the project's primary key as the record id and counts any
        // status other than saved as committed.
        QFilter qfilter = new QFilter("id", QCP.equals, SrmCommonUtil.getPkValue(result.getProjectObj()));
        qfilter.and("billstatus", QCP.not_equals, BillStatusEnum.SAVE.getVal());
        boolean isCommit = QueryServiceHelper.exists("src_decision", qfilter.toArray());
        if (isCommit) {
            result.setMessage(ResManager.loadKDString("该寻源项目的定标单已提交或已审核，不允许变更推荐方案。","SrcSchemeChgValidateService_1", "scm-src-common"));
            result.setSuccess(false);
            return result;
        }

        // Success is set again here because every failing check above returns before this point.
        result.setSuccess(true);

        return result;
    }
}
