/*
 * Collects the purlistentry_fj entry attachments of src_purlistf7 rows with billtype 1 whose
 * project is the context bill id or whose parentid equals that id as a string. The result is
 * sorted by name and tagged with one localized label. The parentid branch compares against the
 * string form of the id.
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
 * Description:采购清单附件
 *
 */
public class SrcPurPurlistAttachHandler implements IPdsAttachHandler {
    
     
    @Override
    public List<Map<String, Object>> getAttachments(PdsAttachContext context) {
        // 采购清单单据包含当前采购项目的分录和子采购项目的分录,billtype:1采购清单
        QFilter purfilter = new QFilter("project", "=", context.getBillId())
                .or("parentid", "=", String.valueOf(context.getBillId()));
        purfilter.and("billtype", "=", "1");
        // Files come from the purlistentry_fj entry field of the matching rows, and the context
        // bill id is passed again beside the filter.
        List<Map<String, Object>> purAttachs = AttachmentUtils.getEntryAttachments("src_purlistf7", purfilter,
                "purlistentry_fj", context.getBillId());

        // Sorting and labelling mutate the returned list in place.
        AttachmentUtils.sortAttachment(purAttachs, "name");
        AttachmentUtils.setAttachmentType(purAttachs, ResManager.loadKDString("采购清单", "SrcPurPurlistAttachHandler_0", "scm-src-common"));
        return purAttachs;
    }
    
   
}
