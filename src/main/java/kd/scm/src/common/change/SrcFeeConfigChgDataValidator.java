/*
 * Rejects a fee-setting change that alters nothing. The project's stored src_paymanage_cfg is
 * compared with the change component on fee way, fee item, fee amount, document amount and each
 * package row's fee and document amounts. The first difference returns the passing result
 * unchanged, and only a full match fails it with a message.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 费用设置变更生效前整单数据校验
 *
 */
public class SrcFeeConfigChgDataValidator implements IDataValidateService {

    private static final long serialVersionUID = 1L;

    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = SrcBidChangeUtil.commonValidate(validateEvent, "src_feeconfigchg");
        if (!result.isSuccess()) {
            return result;
        }
        // The fee configuration is loaded with the project's id as its primary key.
        DynamicObject feeCfgObj1 = BusinessDataServiceHelper.loadSingle(result.getProjectObj().getLong("id"),
                "src_paymanage_cfg");
        DynamicObject feeCfgObj2 = result.getChgCompObj();
        // These are primitive long comparisons, so ids are compared by value.
        if (feeCfgObj1.getLong("feeway.id") != feeCfgObj2.getLong("feeway.id")) {
            return result;
        }
        if (feeCfgObj1.getLong("feeitem.id") != feeCfgObj2.getLong("feeitem.id")) {
            return result;
        }
        // compareTo ignores scale, so 100 and 100.00 count as equal and do not make a change.
        if (feeCfgObj1.getBigDecimal("feeamount").compareTo(feeCfgObj2.getBigDecimal("feeamount")) != 0) {
            return result;
        }
        if (feeCfgObj1.getBigDecimal("docamount").compareTo(feeCfgObj2.getBigDecimal("docamount")) != 0) {
            return result;
        }
        DynamicObjectCollection rows1 = feeCfgObj1.getDynamicObjectCollection("entrypackage");
        DynamicObjectCollection rows2 = feeCfgObj2.getDynamicObjectCollection("entrypackage");
        if (rows1.size() != rows2.size()) {
            return result;
        }
        // Package rows are compared by position, not by package id, so the same rows in another
        // order count as a change.
        for (int i = 0; i < rows1.size(); i++) {
            if (rows1.get(i).getBigDecimal("packfeeamount")
                    .compareTo(rows2.get(i).getBigDecimal("packfeeamount")) != 0) {
                return result;
            }
            if (rows1.get(i).getBigDecimal("packdocamount")
                    .compareTo(rows2.get(i).getBigDecimal("packdocamount")) != 0) {
                return result;
            }
        }

        result.setMessage(ResManager.loadKDString("收费设置数据没有变化，不允许进行变更，请修改后再提交。",
                "SrcFeeConfigChgDataValidator_0", "scm-src-common", new Object[0]));
        result.setSuccess(false);
        return result;
    }
}
