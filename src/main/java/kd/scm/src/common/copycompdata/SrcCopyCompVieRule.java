/*
 * Supplies the copy rules for a bidding-rule component. Twelve date, timing, pause and opinion
 * fields are added to the caller's excluded set. The entryentityturns entry is removed from the
 * entry keys so its rows are not copied. The after-copy hooks do nothing.
 */
package kd.scm.src.common.copycompdata;

import java.util.List;
import java.util.Set;

import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * <p>
 * 
 * <pre>
 * copy竞价规则
 * </pre>
 */
public class SrcCopyCompVieRule implements ISrcCopyCompData {
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public void addOrRemoveExcludedFields(Set<String> excludedFields) {
        // These names only join the set; how the set is applied is up to the caller.
        excludedFields.add("planopendate");
        excludedFields.add("opendate");
        excludedFields.add("stopbiddate");
        excludedFields.add("resultdate");
        excludedFields.add("enrolldate");
        excludedFields.add("pausetime");
        excludedFields.add("bidrestoftime");
        excludedFields.add("pauseamt");
        excludedFields.add("pausestarttime");
        excludedFields.add("lastquotedate");
        excludedFields.add("addtime");
        excludedFields.add("opinion");
    }
    
    /**
     * List.remove drops only the first occurrence of entryentityturns and leaves the list
     * unchanged if it is absent.
     */
    @Override
    public void addOrRemoveEntryKeys(List<String> entryKeys) {
        //不复制轮次数据
        entryKeys.remove("entryentityturns");
    }
    
    @Override
    public void afterCopyProcessHead(ExtPluginContext context) {
        
    }
    
    @Override
    public void afterCopyProcessEntry(ExtPluginContext context) {
    }
    
}
