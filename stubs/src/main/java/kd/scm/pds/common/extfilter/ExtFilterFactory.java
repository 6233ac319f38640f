// Replacement for a sibling module: creates the extension filters registered as records of a filter entity.
package kd.scm.pds.common.extfilter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

public class ExtFilterFactory {

    private static final ExtFilterFactory INSTANCE = new ExtFilterFactory();

    public static ExtFilterFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A new instance of the pluginname class of each enabled, audited record of the entity (e.g.
     * pds_extfilter) with this number, in order; records without a class are skipped.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getExtFilterInstance(String entityName, String number) {
        List<T> instances = new ArrayList<>();
        for (DynamicObject record : FilterGridUtils.getFilterRecords(entityName, number)) {
            String pluginName = record.getString("pluginname").trim();
            Object instance = pluginName.isEmpty() ? null : ExtPluginFactory.newInstance(pluginName);
            if (instance != null) {
                instances.add((T) instance);
            }
        }
        return instances;
    }
}
