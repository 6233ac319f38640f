/*
 * Checks whether a change may add bid packages for a supplier. The result starts as failed, and
 * three checks must pass in order. The project must exist. Its manage type must be "2", which the
 * message calls managing by package. Its source flow must have "isautopublish" set in
 * "pds_flowconfig". Each failure goes back through getUnSuccedResult with its own message.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.pds.common.util.ExtParameterUtils;

/**
 * kd.scm.src.common.change
 * 供应商补充标段——校验服务
 */
public class SrcSupplierAddPackageValidator implements IDataValidateService {

    private static final long serialVersionUID = 1L;

    /**
     * 校验运行时调用
     * @param validateEvent 参数对象
     * @return
     */
    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = new ValidateResult();
        // Starting as failed means every early return reports failure, and only the final step
        // flips it.
        result.setSuccess(false);
        DynamicObject bidChangeObj = validateEvent.getObj();
        // 寻源项目
        DynamicObject projectObj = bidChangeObj.getDynamicObject("project");
        // 寻源项目不存在
        if(null == projectObj){
            return getUnSuccedResult(result,ResManager.loadKDString("寻源项目不存在。","SrcSupplierAddPackageValidator_0", "scm-src-common"));
        }

        String manageType = projectObj.getString("managetype");
        // 管理方式不是按标段
        if(!"2".equals(manageType)){
            return getUnSuccedResult(result,ResManager.loadKDString("该项目的管理方式不是按标段，不允许供应商补充标段。","SrcSupplierAddPackageValidator_1", "scm-src-common"));
        }

        long sourceFlowId = SrmCommonUtil.getPkValue(projectObj.getDynamicObject("srctype"));
        // "isautopublish" is read by the project's source-type id, with false as the default and
        // the project key as the last argument, and then converted to a boolean.
        boolean isAutoPublish = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById(
                "pds_flowconfig", sourceFlowId, "isautopublish",
                false,SrmCommonUtil.getPkValue(projectObj)));
        // 非"报名后即可投标"的业务流程
        if(!isAutoPublish){
            return getUnSuccedResult(result,ResManager.loadKDString("该项目不是报名后即可投标，不允许供应商补充标段。","SrcSupplierAddPackageValidator_2", "scm-src-common"));
        }

        result.setSuccess(true);
        // Success is reached only when the project exists, is managed by package and its flow
        // allows bidding right after sign-up.
        return result;
    }
}
