/*
 * Copy handler that removes agent, agenttype, scorer, expertcount and sumscore from the
 * excluded-field set, so those fields are copied even when the excluded-field plugin listed them;
 * removing a name not in the set has no effect.
 */
package kd.scm.src.common.copycompdata;

import java.util.List;
import java.util.Set;

import kd.scm.pds.common.extplugin.ExtPluginContext;

public class SrcCopyCompBidOpenConfig implements ISrcCopyCompData {

	private static final long serialVersionUID = 1L;

	@Override
	public void addOrRemoveExcludedFields(Set<String> excludedFields) {
		excludedFields.remove("agent");
		excludedFields.remove("agenttype");
		excludedFields.remove("scorer");
		excludedFields.remove("expertcount");
		excludedFields.remove("sumscore");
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
