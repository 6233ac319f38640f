/*
 * Returns the attachmentpanel files of the src_bidopen_config form for the context bill id, sorted
 * by name and tagged with one localized type label. The service's list is modified in place and
 * returned as is.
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
 * Description: 评标设置附件类 
 *
 */
public class SrcBidopenConfigAttachHandler implements IPdsAttachHandler {
    
    @Override
    public List<Map<String, Object>> getAttachments(PdsAttachContext context) {
        List<Map<String, Object>> attachs = AttachmentServiceHelper.getAttachments("src_bidopen_config", context.getBillId(),
                "attachmentpanel", false);

        // Sorting and labelling mutate the same list that is returned, and no copy is made.
        AttachmentUtils.sortAttachment(attachs, "name");
        AttachmentUtils.setAttachmentType(attachs, ResManager.loadKDString("评标设置", "SrcBidopenConfigAttachHandler_0","scm-src-common"));
        return attachs;
    }
    
   
}
