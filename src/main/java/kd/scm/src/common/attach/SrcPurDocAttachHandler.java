/*
 * Collects the bidattach entry attachments of src_biddoctplf7 rows with billtype 1 whose project
 * is the context bill id or whose parentid equals that id as a string. The result is sorted by
 * name and tagged with one localized label. The parentid branch compares against the string form
 * of the id, while project compares against the long value.
 */
package kd.scm.src.common.attach;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.attach.IPdsAttachHandler;
import kd.scm.pds.common.attach.PdsAttachContext;

/**
 * Description:招标文件附件 
 *
 */
public class SrcPurDocAttachHandler implements IPdsAttachHandler {
    
     
    @Override
    public List<Map<String, Object>> getAttachments(PdsAttachContext context) {
        // 采购文件单据包含当前采购项目的分录和子采购项目的分录,billtype:1采购文件
        QFilter purDocfilter = new QFilter("project", "=", context.getBillId())
                .or("parentid", "=", String.valueOf(context.getBillId()));
        purDocfilter.and("billtype", "=", "1");
        // Files come from the bidattach entry field of the matching rows, not from a form
        // attachment panel, and the bill id is passed along with the filter.
        List<Map<String, Object>> purDocAttachs = AttachmentUtils.getEntryAttachments("src_biddoctplf7", purDocfilter,
                "bidattach", context.getBillId());

        // Sorting and labelling act in place on the list that getEntryAttachments returned.
        AttachmentUtils.sortAttachment(purDocAttachs, "name");
        AttachmentUtils.setAttachmentType(purDocAttachs, ResManager.loadKDString("标书文件", "SrcPurDocAttachHandler_0", "scm-src-common"));
        return purDocAttachs;
    }
    
   
}
