/*
 * Copy handler that excludes seven head fields, from issignin through finishdate, so they are not
 * taken from the source component; entry keys and after-copy hooks stay at their defaults.
 */
package kd.scm.src.common.copycompdata;

import java.util.List;
import java.util.Set;

import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * 签到、通知等相关字段不复制
 * 
 *
 */
public class SrcCopyCompProjectMan implements ISrcCopyCompData {

	private static final long serialVersionUID = 1L;

	@Override
	public void addOrRemoveExcludedFields(Set<String> excludedFields) {
		excludedFields.add("issignin");
		excludedFields.add("signintime");
		excludedFields.add("isnotify");
		excludedFields.add("isclarify");
		excludedFields.add("isbenifit");
		excludedFields.add("description");
		excludedFields.add("finishdate");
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
