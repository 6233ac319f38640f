/*
 * Collects the attachments stored under one bill id from the attachmentpanelap panel of two forms,
 * src_bidassess_tecsum and src_tecassess_quick. It merges them into one list, sorts that list by
 * name and stamps every entry with a single localized type label. The context bill id is used as
 * the key for both forms, so both lookups must refer to the same record id.
 */
package kd.scm.src.common.attach;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.attach.IPdsAttachHandler;
import kd.scm.pds.common.attach.PdsAttachContext;

/**
 * Description: 评标汇总附件类 
 *
 */
public class SrcBidAssessSumAttachHandler implements IPdsAttachHandler {
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public List<Map<String, Object>> getAttachments(PdsAttachContext context) {
        
        // The capacity of 8 is only a sizing hint; the list grows as both lookups append to it.
        List<Map<String, Object>> allAttachs = new ArrayList<Map<String, Object>>(8);
        
        // 线下评标附件
        List<Map<String, Object>> attachs = AttachmentServiceHelper.getAttachments("src_bidassess_tecsum", context.getBillId(), 
                "attachmentpanelap", false);
        allAttachs.addAll(attachs);
        
        // 技术评标附件
        attachs = AttachmentServiceHelper.getAttachments("src_tecassess_quick", context.getBillId(), 
                "attachmentpanelap", false);
        allAttachs.addAll(attachs);
        
        // Sorting runs after the merge, so entries from the two forms interleave by name instead
        // of staying grouped by source.
        AttachmentUtils.sortAttachment(allAttachs, "name");
        AttachmentUtils.setAttachmentType(allAttachs, ResManager.loadKDString("线下评标", "SrcBidAssessSumAttachHandler_0", "scm-src-common"));
        
        return allAttachs;
    }
    
   
}
