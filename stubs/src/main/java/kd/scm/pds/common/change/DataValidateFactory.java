// Replacement for a sibling module: runs the validators of a change bill, named by class, in order.
package kd.scm.pds.common.change;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

public class DataValidateFactory {

    private List<String> pluginList = new ArrayList<>();

    private final ValidateEvent validateEvent = new ValidateEvent();

    public List<String> getPluginList() {
        return pluginList;
    }

    public void setPluginList(List<String> pluginList) {
        this.pluginList = pluginList == null ? new ArrayList<>() : pluginList;
    }

    public ValidateEvent getValidateEvent() {
        return validateEvent;
    }

    /**
     * Creates each validator class and runs it on the shared event; the first failure is the
     * result. A blank name is skipped; a name that names no validator fails.
     */
    public ValidateResult doValidate() {
        ValidateResult result = new ValidateResult();
        for (String plugin : pluginList) {
            if (plugin == null || plugin.trim().isEmpty()) {
                continue;
            }
            Object service = ExtPluginFactory.newInstance(plugin.trim());
            if (!(service instanceof IDataValidateService)) {
                result.setSuccess(false);
                result.setMessage(String.format(ResManager.loadKDString("变更校验插件%1$s不存在。",
                        "DataValidateFactory_0", "scm-pds-common"), plugin));
                return result;
            }
            result = ((IDataValidateService) service).validate(validateEvent);
            if (result == null) {
                result = new ValidateResult();
            } else if (!result.isSuccess()) {
                return result;
            }
        }
        return result;
    }
}
