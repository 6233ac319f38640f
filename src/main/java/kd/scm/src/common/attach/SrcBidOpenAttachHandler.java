/*
 * Returns the attachmentpanel files of the src_open_description form for the context bill id,
 * sorted by name and tagged with one localized type label. The list returned by the attachment
 * service is sorted and tagged in place, then handed back.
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
 * Description: 开标说明附件类 
 *
 */
public class SrcBidOpenAttachHandler implements IPdsAttachHandler {
    
    @Override
    public List<Map<String, Object>> getAttachments(PdsAttachContext context) {
        
        List<Map<String, Object>> attachs = AttachmentServiceHelper.getAttachments("src_open_description", context.getBillId(), 
                "attachmentpanel", false);
        
        // Sorting and labelling act directly on the list the service returned, and no copy is
        // made.
        AttachmentUtils.sortAttachment(attachs, "name");
        AttachmentUtils.setAttachmentType(attachs, ResManager.loadKDString("开标说明", "SrcBidOpenAttachHandler_0", "scm-src-common"));
        return attachs;
    }
    
   
}
