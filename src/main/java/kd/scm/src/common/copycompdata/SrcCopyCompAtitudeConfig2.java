/*
 * Same behaviour as SrcCopyCompAptitudeConfig in a separate class: the shared copy flow runs
 * unchanged except that isopenassess joins the excluded fields, and the remaining hooks are empty.
 */
package kd.scm.src.common.copycompdata;

import java.util.List;
import java.util.Set;

import kd.scm.pds.common.extplugin.ExtPluginContext;

public class SrcCopyCompAtitudeConfig2 implements ISrcCopyCompData {

    private static final long serialVersionUID = 1L;

    @Override
    public void addOrRemoveExcludedFields(Set<String> excludedFields) {
        excludedFields.add("isopenassess");
    }

    @Override
    public void addOrRemoveEntryKeys(List<String> entryKeys) {

    }

    @Override
    public void afterCopyProcessHead(ExtPluginContext pluginContext) {

    }

    @Override
    public void afterCopyProcessEntry(ExtPluginContext pluginContext) {

    }

}
