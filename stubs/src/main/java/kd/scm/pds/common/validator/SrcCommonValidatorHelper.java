// Replacement for a sibling module: runs the validators registered for an operation of an entity.
package kd.scm.pds.common.validator;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

public class SrcCommonValidatorHelper {

    /**
     * Runs every ISrcValidator registered in pds_extplugin under "entityKey_opKey_ISrcValidator"
     * (or the default class when none is) on the bill, all of them; gives the message left by the
     * failing ones, or null when all pass.
     */
    public static String validate(DynamicObject billObj, String entityKey, String opKey, OperateOption option,
            String defaultPlugin) {
        List<ISrcValidator> validators = ExtPluginFactory.getInstance().getExtPluginInstances(
                entityKey + '_' + opKey + '_' + ISrcValidator.class.getSimpleName(), defaultPlugin);
        SrcValidatorData data = new SrcValidatorData();
        data.setBillObj(billObj);
        data.setOption(option);
        for (ISrcValidator validator : validators) {
            validator.validate(data);
        }
        return data.isSucced() ? null : data.getMessage();
    }
}
