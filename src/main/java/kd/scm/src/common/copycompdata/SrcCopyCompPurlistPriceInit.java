/*
 * Copy handler with the same effect as SrcCopyCompCommonHandler: no excluded fields are added, no
 * entry keys are removed, and no after-copy work is done.
 */
package kd.scm.src.common.copycompdata;

import java.util.List;
import java.util.Set;

import kd.scm.pds.common.extplugin.ExtPluginContext;

public class SrcCopyCompPurlistPriceInit implements ISrcCopyCompData {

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
