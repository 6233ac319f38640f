/*
 * Collects the attachments of one bill from two forms, the supplier-invitation form and the
 * supplier-selection form, both looked up by the bill id from the context. Each form's
 * attachment-panel list is sorted by name and given a type label before it is appended, so the
 * result holds the invitation files first and the selection files after them.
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
 * 抽取附件（邀请供应商、选择供应商）
 * 
 */
public class SrcSelectSuppliernAttachHandler implements IPdsAttachHandler {
    
    @Override
    public List<Map<String, Object>> getAttachments(PdsAttachContext context) {
        // The initial capacity is only a starting size; the list grows as both batches are added.
        List<Map<String, Object>> allAttachs = new ArrayList<>(8);
        List<Map<String, Object>> inviteAttach = AttachmentServiceHelper.getAttachments("src_invitesupplier", context.getBillId(),
                "attachmentpanel", false);
        AttachmentUtils.sortAttachment(inviteAttach, "name");
        AttachmentUtils.setAttachmentType(inviteAttach, ResManager.loadKDString("邀请供应商", "SrcSelectSuppliernAttachHandler_0", "scm-src-common"));
        allAttachs.addAll(inviteAttach);

        // The same bill id is looked up in the second form, and its files are appended after the
        // invitation batch with no merging or deduplication.
        List<Map<String, Object>> selectAttach = AttachmentServiceHelper.getAttachments("src_selectsupplier", context.getBillId(),
                "attachmentpanel", false);
        AttachmentUtils.sortAttachment(selectAttach, "name");
        AttachmentUtils.setAttachmentType(selectAttach, ResManager.loadKDString("邀请供应商", "SrcSelectSuppliernAttachHandler_0", "scm-src-common"));
        allAttachs.addAll(selectAttach);

        return allAttachs;
    }

}
