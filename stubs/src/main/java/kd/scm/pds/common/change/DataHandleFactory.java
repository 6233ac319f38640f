// Replacement for a sibling module: runs the handlers of a change bill, named by class, in order.
package kd.scm.pds.common.change;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

public class DataHandleFactory {

    private List<String> pluginList = new ArrayList<>();

    /** handler class -> handler name, used to say which handler failed */
    private Map<String, String> pluginMap = new HashMap<>();

    private final HandleEvent handleEvent = new HandleEvent();

    public List<String> getPluginList() {
        return pluginList;
    }

    public void setPluginList(List<String> pluginList) {
        this.pluginList = pluginList == null ? new ArrayList<>() : pluginList;
    }

    public void setPluginMap(Map<String, String> pluginMap) {
        this.pluginMap = pluginMap == null ? new HashMap<>() : pluginMap;
    }

    public HandleEvent getHandleEvent() {
        return handleEvent;
    }

    /**
     * Creates each handler class and runs it on the shared event; a failing handler stops the
     * chain and its result, its message prefixed by the handler's name, is the result. Nothing is
     * rolled back. A blank name is skipped; a name that names no handler fails.
     */
    public HandleResult doHandle() {
        HandleResult result = new HandleResult();
        for (String plugin : pluginList) {
            if (plugin == null || plugin.trim().isEmpty()) {
                continue;
            }
            Object service = ExtPluginFactory.newInstance(plugin.trim());
            if (!(service instanceof IDataHandleService)) {
                result.setSuccess(false);
                result.setMessage(String.format(ResManager.loadKDString("变更处理插件%1$s不存在。",
                        "DataHandleFactory_0", "scm-pds-common"), plugin));
                return result;
            }
            result = ((IDataHandleService) service).handle(handleEvent);
            if (result == null) {
                result = new HandleResult();
            } else if (!result.isSuccess()) {
                String name = pluginMap.get(plugin);
                if (name != null && !name.isEmpty()) {
                    result.setMessage(name + ": " + (result.getMessage() == null ? "" : result.getMessage()));
                }
                return result;
            }
        }
        return result;
    }
}
