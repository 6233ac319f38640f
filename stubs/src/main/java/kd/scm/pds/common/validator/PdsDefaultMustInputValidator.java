// Replacement for a sibling module: checks that the required head and entry fields of a bill are filled.
package kd.scm.pds.common.validator;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.util.PdsCompConfigUtil;

public class PdsDefaultMustInputValidator implements ISrcValidator {

    private static final long serialVersionUID = 1L;

    /**
     * Works on PdsMustInputValidatorData: each required key is a head field or "entry.field"; the
     * messages of all empty values are joined, and any message fails the data.
     */
    @Override
    public void validate(SrcValidatorData validatorData) {
        if (!(validatorData instanceof PdsMustInputValidatorData) || validatorData.getBillObj() == null) {
            return;
        }
        PdsMustInputValidatorData data = (PdsMustInputValidatorData) validatorData;
        StringBuilder message = new StringBuilder();
        for (Map.Entry<String, String> field : data.getMustInputProMap().entrySet()) {
            String key = field.getKey();
            int dot = key.lastIndexOf('.');
            if (dot > 0) {
                message.append(volidateEntry(data, key.substring(0, dot), key.substring(dot + 1), field.getValue()));
            } else if (!PdsCompConfigUtil.isValidate(data.getBillObj().get(key), key)) {
                message.append(String.format(ResManager.loadKDString("%1$s不能为空。",
                        "PdsDefaultMustInputValidator_0", "scm-pds-common"), field.getValue())).append("\r\n");
            }
        }
        if (message.length() > 0) {
            data.setSucced(false);
            data.setMessage(message.toString());
        }
    }

    /** The messages for the rows of an entry whose field is empty; "" when all are filled. */
    public String volidateEntry(PdsMustInputValidatorData validatorData, String entryKey, String fieldKey, String displayName) {
        StringBuilder message = new StringBuilder();
        DynamicObjectCollection rows = validatorData.getBillObj().getDynamicObjectCollection(entryKey);
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            if (!PdsCompConfigUtil.isValidate(row.get(fieldKey), fieldKey)) {
                message.append(String.format(ResManager.loadKDString("第%1$s行%2$s不能为空。",
                        "PdsDefaultMustInputValidator_1", "scm-pds-common"), i + 1, displayName)).append("\r\n");
            }
        }
        return message.toString();
    }
}
