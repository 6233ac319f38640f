/*
 * Copies this component only when the source bill has issplitdoc set, and leaves bidattach and
 * packfilename out of the copy.
 */
package kd.scm.src.common.copycompdata;

import java.util.List;
import java.util.Set;

import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * 招标文件设置
 * 
 *
 */
public class SrcCopyCompBidDocTnd implements ISrcCopyCompData {

	private static final long serialVersionUID = 1L;

	@Override
	public void isNeedCopyComp(ExtPluginContext pluginContext) {
		// Replaces the default check, so the source component is not tested for null here and the
		// flag is only ever cleared, never set back to true.
		if (!pluginContext.getSourceObj().getBoolean("issplitdoc")) {
			// 源单据未拆分招标文件时不复制
			pluginContext.setSucced(false);
		}
	}

	@Override
	public void addOrRemoveExcludedFields(Set<String> excludedFields) {
		// 拆包数据不复制
		excludedFields.add("bidattach");
		excludedFields.add("packfilename");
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
