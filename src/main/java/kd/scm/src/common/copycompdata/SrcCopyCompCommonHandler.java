/*
 * Handler whose four hooks do nothing; any component routed to it goes through the interface's
 * default steps unchanged, including the null-source check and the parentid assignment.
 */
package kd.scm.src.common.copycompdata;

import java.util.List;
import java.util.Set;

import kd.scm.pds.common.extplugin.ExtPluginContext;

public class SrcCopyCompCommonHandler implements ISrcCopyCompData {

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
