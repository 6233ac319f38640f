/*
 * Returns attachments of winning-bid notices by reusing
 * SrcPublishNoticeAttachHandler.getNoticeAttachments on sou_notice with biz types 5 and D. The
 * sorted result is then tagged with this handler's own localized label, which replaces no other
 * label because the helper sets none.
 */
package kd.scm.src.common.attach;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.attach.IPdsAttachHandler;
import kd.scm.pds.common.attach.PdsAttachContext;

/**
 * Description:定标公告附件 
 *
 */
public class SrcPublishWinNoticeAttachHandler  implements IPdsAttachHandler{
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public List<Map<String, Object>> getAttachments(PdsAttachContext context) {
        String entityName = "sou_notice";
        // Including type 5 makes getNoticeBillIds restrict pentitykey to src_decision or
        // src_publishwinnotice.
        List<String> bizTypes = Arrays.asList("5", "D");
        // A new handler is created on each call; it only borrows its public method.
        SrcPublishNoticeAttachHandler handler = new SrcPublishNoticeAttachHandler();
        List<Map<String, Object>> allAttachMaps = handler.getNoticeAttachments(context, entityName, bizTypes);
        AttachmentUtils.setAttachmentType(allAttachMaps, ResManager.loadKDString("定标公告", "SrcPublishWinNoticeAttachHandler_0", "scm-src-common"));
        return allAttachMaps;
    }

}
