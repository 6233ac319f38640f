/*
 * Copy handler that adds seven date and time fields, from sendtendertime through decidedate, to
 * the excluded set so they are not taken from the source component. The entry keys and after-copy
 * hooks are left untouched.
 */
package kd.scm.src.common.copycompdata;

import java.util.List;
import java.util.Set;

import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * 组件字段不复制并且保留
 * 
 *
 */
public class SrcCopyCompBaseInfo implements ISrcCopyCompData {

	private static final long serialVersionUID = 1L;

	@Override
	public void addOrRemoveExcludedFields(Set<String> excludedFields) {
		excludedFields.add("sendtendertime");
		excludedFields.add("replydate");
		excludedFields.add("answerdate");
		excludedFields.add("stopbiddate");
		excludedFields.add("payenddate");
		excludedFields.add("opendate");
		excludedFields.add("decidedate");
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
