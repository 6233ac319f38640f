/*
 * Returns the attachmentpanel files of the src_project form for the context bill id, sorted by
 * name and tagged with one localized type label. The service's list is changed in place and
 * returned.
 */
package kd.scm.src.common.attach;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.attach.IPdsAttachHandler;
import kd.scm.pds.common.attach.PdsAttachContext;

/**
 * Description: 项目启动附件类 
 *
 */
public class SrcProjectAttachHandler implements IPdsAttachHandler {
    
    @Override
    public List<Map<String, Object>> getAttachments(PdsAttachContext context) {
        List<Map<String, Object>> attachs = AttachmentServiceHelper.getAttachments("src_project", context.getBillId(),
                "attachmentpanel", false);

        // Sorting and labelling act on the same list instance that is returned.
        AttachmentUtils.sortAttachment(attachs, "name");
        AttachmentUtils.setAttachmentType(attachs, ResManager.loadKDString("项目启动", "SrcProjectAttachHandler_0","scm-src-common"));
        return attachs;
    }
    
   
}
