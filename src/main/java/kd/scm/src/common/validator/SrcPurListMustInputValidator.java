/*
 * Checks one required field across every row of a purchase-list entry, adding a 1-based "row N …
 * cannot be empty" line for each empty value. Rows marked discarded or present, and rows whose
 * entrystatus is the invalid project status, are skipped. When the entry's row type has no
 * "isdiscarded" property, the method returns an empty message without checking any rows. A log
 * line records each completed pass.
 */
package kd.scm.src.common.validator;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCompConfigUtil;
import kd.scm.pds.common.validator.PdsDefaultMustInputValidator;
import kd.scm.pds.common.validator.PdsMustInputValidatorData;

/**
 *  采购清单必录项校验器
 *
 */
public class SrcPurListMustInputValidator extends PdsDefaultMustInputValidator {

    private static final long serialVersionUID = 1L;
    private static Log log = LogFactory.getLog(SrcPurListMustInputValidator.class);
    @Override
    public String volidateEntry(PdsMustInputValidatorData validatorData, String entryKey, String fieldKey, String displayName) {
        boolean isValidate = true;
        Object proVal = null;
        DynamicObject data = validatorData.getBillObj();
        StringBuilder validateMsg = new StringBuilder();
        DynamicObjectCollection cols = data.getDynamicObjectCollection(entryKey);
        // The property is looked up on the collection's row type rather than on a row, so the
        // check works even when the entry has no rows.
        DynamicProperty property = cols.getDynamicObjectType().getProperty("isdiscarded");
        // 分录无弃标字段时不校验
        if(null == property){
           return validateMsg.toString();
        }
        for (int i = 0; i < cols.size(); i++) {
            proVal = cols.get(i).get(fieldKey);
            boolean isIdiscarded = false;
            boolean isPresent = false;
            boolean isInvalid = false;
            isIdiscarded = cols.get(i).getBoolean("isdiscarded");
            isPresent = cols.get(i).getBoolean("ispresent");
            String entryStatus = cols.get(i).getString("entrystatus");
            if (Objects.equals(entryStatus, ProjectStatusEnums.INVALID.getValue())) {
            	isInvalid = true;
            }
            // Only rows that are not discarded, not present and not invalid are checked. Example:
            // with three rows, where row 2 is discarded and row 3 is empty, only "row 3" is
            // reported.
            if(!isIdiscarded && ! isPresent && ! isInvalid){
                isValidate = PdsCompConfigUtil.isValidate(proVal, fieldKey);
                if (!isValidate) {
                    validateMsg.append(String.format(ResManager.loadKDString("第%1$s行%2$s不能为空。", "SrcPurListMustInputValidator_1", "scm-src-common", new Object[0]),
                            Integer.valueOf(i + 1), displayName)).append("\r\n");
                }
            }
        }
        log.info("volidateEntry exected.");
        return validateMsg.toString();
    }
}
