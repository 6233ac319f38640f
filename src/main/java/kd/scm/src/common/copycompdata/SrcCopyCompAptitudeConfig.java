/*
 * Copy handler that keeps the shared flow and only adds isopenassess to the excluded fields, so
 * that head field is not carried over when the component is copied; its other hooks do nothing.
 */
package kd.scm.src.common.copycompdata;

import java.util.List;
import java.util.Set;

import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * 是否公开评审字段不复制。
 * 
 *
 */
public class SrcCopyCompAptitudeConfig implements ISrcCopyCompData {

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
