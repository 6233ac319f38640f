/*
 * Gathers qualification and bid-evaluation opinion attachments for one sourcing project, whose id
 * is the context's bill id. Entry attachments from the suggestion form come first. The
 * attachment-panel files of suggestion bills follow, each bill keyed by the project id joined to a
 * type suffix and queried in the order 4, 7, 1. The combined list is sorted by name and labelled
 * once, and an empty result is returned as null rather than as an empty list.
 */
package kd.scm.src.common.attach;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.attach.IPdsAttachHandler;
import kd.scm.pds.common.attach.PdsAttachContext;

/**
 * 抽取附件（资审/评标评委意见）
 * 
 */
public class SrcSuggestionAttachHandler implements IPdsAttachHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public List<Map<String, Object>> getAttachments(PdsAttachContext context) {
        
        List<Map<String, Object>> allAttachs = new ArrayList<>();

        QFilter qfilters = new QFilter("billid.project", "=", context.getBillId());
        // Rows whose linked bill has business status E are left out.
        qfilters.and("billid.bizstatus", "!=", "E");
        List<Map<String, Object>> attachs = AttachmentUtils.getEntryAttachments(
                "src_scoresuggestionf7", qfilters, "attachment", context.getBillId());
        if (null != attachs && attachs.size() > 0) {
            allAttachs.addAll(attachs);
        }
        // 按类型后缀取意见单据的附件
        getBillAttach(allAttachs, context.getBillId(), "4");
        getBillAttach(allAttachs, context.getBillId(), "7");
        getBillAttach(allAttachs, context.getBillId(), "1");
        if (null == allAttachs || allAttachs.size() == 0) {
            return null;
        }
        // Sorting runs over the merged list, so files from all four sources are ordered together.
        AttachmentUtils.sortAttachment(allAttachs, "name");
        AttachmentUtils.setAttachmentType(allAttachs,ResManager.loadKDString("资审/评标评委意见", "SrcSuggestionAttachHandler_0", "scm-src-common",new Object[0]));
        return allAttachs;
    }
    
    /**
     * Appends to the caller's list in place and adds nothing when the lookup returns null or no
     * rows.
     */
    private void getBillAttach(List<Map<String, Object>> allAttachs, long projectId,String basetType) {
        // For project id 1001 and type "4" the key becomes "1001_4".
        String billId = String.valueOf(projectId) + '_' + basetType;
        List<Map<String, Object>> attachs = AttachmentServiceHelper.getAttachments("src_scoresuggestion", billId, "attachmentpanel", false);
        if (null != attachs && attachs.size() > 0) {
            allAttachs.addAll(attachs);
        }
    }
}
