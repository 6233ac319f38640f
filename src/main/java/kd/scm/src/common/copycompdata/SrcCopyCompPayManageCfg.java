/*
 * Copy handler that drops the entrypackage entry from the entry keys before the entry-copy plugin
 * runs, so those rows are not copied; an absent key leaves the list unchanged.
 */
package kd.scm.src.common.copycompdata;

import java.util.List;
import java.util.Set;

import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * 包分录不复制
 * 
 *
 */
public class SrcCopyCompPayManageCfg implements ISrcCopyCompData {

	private static final long serialVersionUID = 1L;

	@Override
	public void addOrRemoveExcludedFields(Set<String> excludedFields) {

	}

	@Override
	public void addOrRemoveEntryKeys(List<String> entryKeys) {
		entryKeys.remove("entrypackage");
	}

	@Override
	public void afterCopyProcessHead(ExtPluginContext pluginContext) {
	}

	@Override
	public void afterCopyProcessEntry(ExtPluginContext pluginContext) {

	}

}
