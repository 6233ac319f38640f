/*
 * Checks one required field across every row of an entry on the bid-opening data config. Each
 * empty value adds a "row N … cannot be empty" line, so an empty return means every checked row
 * passed. When the project's scoretype is online, the "bidattach" field is skipped on every row
 * because attachments are not required for online review.
 */
package kd.scm.src.common.validator;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.enums.ProjectScoreTypeEnums;
import kd.scm.pds.common.util.PdsCompConfigUtil;
import kd.scm.pds.common.validator.PdsDefaultMustInputValidator;
import kd.scm.pds.common.validator.PdsMustInputValidatorData;

/**
 *  开标数据清单配置必录项校验器
 *
 */
public class SrcBidOpenConfigMustInputValidator extends PdsDefaultMustInputValidator {

    private static final long serialVersionUID = 1L;

    @Override
    public String volidateEntry(PdsMustInputValidatorData validatorData, String entryKey, String fieldKey, String displayName) {
        boolean isValidate = true;
        Object proVal = null;
        DynamicObject data = validatorData.getBillObj();
        StringBuilder validateMsg = new StringBuilder();
        String scoreType = data.getString("scoretype");
        DynamicObjectCollection cols = data.getDynamicObjectCollection(entryKey);
        for (int i = 0; i < cols.size(); i++) {
            proVal = cols.get(i).get(fieldKey);
            //在线评审时不校验投标附件
          	 if (ProjectScoreTypeEnums.ONLINE.getValue().equals(scoreType) && Objects.equals(fieldKey, "bidattach")) {
                	continue;
              } else {
            	  // PdsCompConfigUtil.isValidate receives the field key as well as the value, so
            	  // it decides what counts as empty for each field.
            	  isValidate = PdsCompConfigUtil.isValidate(proVal, fieldKey);
            	  if (!isValidate) {
                      // Row numbers are 1-based (index 0 is reported as row 1), and each message
                      // line ends with "\r\n".
                      validateMsg.append(String.format(ResManager.loadKDString("第%1$s行%2$s不能为空。", "SrcBidOpenConfigMustInputValidator_1", "scm-src-common", new Object[0]), Integer.valueOf(i + 1), displayName)).append("\r\n");
                  } 
              } 
        } 
        return validateMsg.toString();
    }
}
