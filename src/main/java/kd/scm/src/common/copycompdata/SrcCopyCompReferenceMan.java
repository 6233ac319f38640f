/*
 * Supplies the copy rules for one component. It adds seven field names to the excluded set the
 * caller passes in, and leaves the entry-key list and both after-copy hooks unchanged.
 */
package kd.scm.src.common.copycompdata;

import java.util.List;
import java.util.Set;

import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * <p>
 * 
 * <pre>
 * copy资格参考人
 * </pre>
 */
public class SrcCopyCompReferenceMan implements ISrcCopyCompData {
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public void addOrRemoveExcludedFields(Set<String> excludedFields) {
        // The set is only added to, so names already put there by the caller stay excluded.
        excludedFields.add("issignin"); // 是否签到
        excludedFields.add("signintime"); // 签到时间
        excludedFields.add("isnotify"); // 是否通知
        excludedFields.add("isclarify"); // 是否澄清
        excludedFields.add("isbenifit"); // 是否优惠
        excludedFields.add("description"); // 描述信息
        excludedFields.add("finishdate"); // 结束时间
    }
    
    @Override
    public void addOrRemoveEntryKeys(List<String> entryKeys) {
    }
    
    @Override
    public void afterCopyProcessHead(ExtPluginContext context) {
    }
    
    @Override
    public void afterCopyProcessEntry(ExtPluginContext context) {
    }
    
}
