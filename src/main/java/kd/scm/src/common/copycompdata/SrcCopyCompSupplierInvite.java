/*
 * Supplies the copy rules for a supplier-invitation component. Twelve field names are added to the
 * caller's excluded set. isNeedCopyComp reports through the context whether this component should
 * be copied at all. The entry-key list and the after-copy hooks are left as they are.
 */
package kd.scm.src.common.copycompdata;

import java.util.List;
import java.util.Set;

import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * <p>
 * 
 * <pre>
 * copy供应商邀请
 * </pre>
 */
public class SrcCopyCompSupplierInvite implements ISrcCopyCompData {
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public void addOrRemoveExcludedFields(Set<String> excludedFields) {
        excludedFields.add("ispayfee");
        excludedFields.add("isconfirm");
        excludedFields.add("isabandon");
        excludedFields.add("istender");
        excludedFields.add("isdiscard");
        excludedFields.add("reason");
        excludedFields.add("isaptitude");
        excludedFields.add("aptitudenote");
        excludedFields.add("publisher");
        excludedFields.add("publishdate");
        excludedFields.add("publishstatus");
        excludedFields.add("abandonreason");
    }
    
    @Override
    public void isNeedCopyComp(ExtPluginContext context) {
        // 仅当源项目的tendertype为1时才复制该组件
        if ("1".equals(context.getSourceObj().getString("tendertype"))) {
            // The flag is set in both branches, so a value left in the shared context by an
            // earlier component is always overwritten. Comparing from the constant side sends a
            // null tendertype to the else branch, just as "2" would.
            context.setSucced(true);
        } else {
            context.setSucced(false);
        }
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
