/*
 * Blocks un-audit of a bill whose systype is "3" unless the option variable isskipsystypevalidate
 * is "true". getOnPreparePropertys asks for systype to be loaded so that validate can read it. A
 * null bill returns early and leaves the result unchanged.
 */
package kd.scm.src.common.contract;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;

/**
 * description: 寻源反审核前校验合同产生的来源类型
 */
public class SrcContractExosysUnauditValidator implements ISrcValidator {


    private static final long serialVersionUID = 1L;

    public Set<String> getOnPreparePropertys() {
        Set<String> proSet = new HashSet<>(1);
        proSet.add("systype");
        return proSet;
    }

    @Override
    public void validate(SrcValidatorData validatorData) {
        if (null == validatorData.getBillObj()) {
            return;
        }
        // If the variable is missing, the default "false" stays and the check runs. Any value
        // other than exactly "true" also runs the check.
        boolean containsVar = validatorData.getOption().containsVariable("isskipsystypevalidate");
        String isSkipsystype = "false";
        if (containsVar) {
            isSkipsystype = validatorData.getOption().getVariableValue("isskipsystypevalidate");
        }
        if ("true".equals(isSkipsystype)) {
            return;
        }

        // 获取寻源合同单据
        DynamicObject billObj = validatorData.getBillObj();

        // 获取来源类型，来源类型为3则属于外部系统，不能反审核
        String sysType = billObj.getString("systype");
        // Only the exact string "3" fails, so a null or empty systype passes.
        if ("3".equals(sysType)) {
            validatorData.setSucced(false);
            // 来源类型是外部系统的数据，不允许反审核。
            validatorData.setMessage(ResManager.loadKDString("来源类型是外部系统的数据，不允许反审核。",
                    "SrcContractExosysUnauditValidator_0", "scm-src-common", new Object[0]));
        }
    }
}
