/*
 * Gathers the attachments of every src_question bill whose project equals the context bill id,
 * queried in createtime order. Each bill contributes files from two panels, attachmentpanel and
 * replyattach. The merged list is sorted by name and tagged with one localized label.
 */
package kd.scm.src.common.attach;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.attach.IPdsAttachHandler;
import kd.scm.pds.common.attach.PdsAttachContext;

/**
 * Description: 答疑澄清附件类 
 *
 */
public class SrcQuestionAttachHandler implements IPdsAttachHandler {
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public List<Map<String, Object>> getAttachments(PdsAttachContext context) {
        
        QFilter qfilter = new QFilter("project", "=", context.getBillId());
        DynamicObjectCollection rows 
                = QueryServiceHelper.query("src_question", "id", qfilter.toArray(),
                "createtime");
        
        // A project with no question bills returns null rather than an empty list.
        if (rows == null || rows.size() == 0) {
            return null;
        }
        List<Map<String, Object>> allAttachs = new ArrayList<Map<String, Object>>(8);
        // Makes two lookups per question bill. With four questions that is eight calls, and for
        // each row the question panel's files are appended before the reply panel's.
        for (DynamicObject row : rows) {
            List<Map<String, Object>> attachs = AttachmentServiceHelper.getAttachments("src_question", row.getLong("id"), 
                    "attachmentpanel", false);
            allAttachs.addAll(attachs);
            
            // The same bill id is reused; only the panel key changes to replyattach.
            attachs = AttachmentServiceHelper.getAttachments("src_question", row.getLong("id"), 
                    "replyattach", false);
            allAttachs.addAll(attachs);
        }
        
        // The name sort discards both the createtime order and the grouping by panel.
        AttachmentUtils.sortAttachment(allAttachs, "name");
        AttachmentUtils.setAttachmentType(allAttachs, ResManager.loadKDString("答疑澄清", "SrcQuestionAttachHandler_0", "scm-src-common"));
        return allAttachs;
    }
    
   
}
