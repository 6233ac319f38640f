/*
 * Copy handler with every hook empty, so this component is copied purely by the shared flow:
 * default plugin steps, default excluded fields and entry keys, then save.
 */
package kd.scm.src.common.copycompdata;

import java.util.List;
import java.util.Set;

import kd.scm.pds.common.extplugin.ExtPluginContext;

public class SrcCopyCompBiddocUpload implements ISrcCopyCompData {
	
	private static final long serialVersionUID = 1L;

	@Override
	public void addOrRemoveExcludedFields(Set<String> excludedFields) {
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
