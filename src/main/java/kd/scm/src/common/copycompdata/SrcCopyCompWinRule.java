/*
 * Supplies the copy rules for a winning-rule component with every hook left empty. The excluded
 * fields and entry keys prepared by the caller therefore apply to it unchanged, and no after-copy
 * work is done.
 */
package kd.scm.src.common.copycompdata;

import java.util.List;
import java.util.Set;

import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * <p>
 * 
 * <pre>
 * copy中标规则
 * </pre>
 */
public class SrcCopyCompWinRule implements ISrcCopyCompData {
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public void addOrRemoveExcludedFields(Set<String> excludedFields) {
    }
    
    @Override
    public void addOrRemoveEntryKeys(List<String> entryEntityIds) {
    }
    
    @Override
    public void afterCopyProcessHead(ExtPluginContext context) {
    }
    
    @Override
    public void afterCopyProcessEntry(ExtPluginContext context) {
    }
    
}
