/*
 * Reads the bid attachment field from supplier enrolment entries whose bill id equals the
 * context's bill id, then sorts the files by name and tags them as enrolment attachments.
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
 * 抽取附件（报名附件）
 * 
 */
public class SrcSupEnrollAttachHandler implements IPdsAttachHandler {
    
    private static final long serialVersionUID = 1L;

    @Override
    public List<Map<String, Object>> getAttachments(PdsAttachContext context) {
        // Enrolment rows are matched on billid rather than on a project field.
        QFilter qfilters = new QFilter("billid", "=", context.getBillId());

        List<Map<String, Object>> attachs = AttachmentUtils.getEntryAttachments("src_enrollsupplier", qfilters, "bidattach",
                context.getBillId());
        // A null list and an empty list both yield null, so callers never get an empty list and
        // sorting and labelling are skipped.
        if (null == attachs) {
            return null;

        }
        if (attachs.size() == 0) {
            return null;

        }
        AttachmentUtils.sortAttachment(attachs, "name");
        AttachmentUtils.setAttachmentType(attachs, ResManager.loadKDString("报名附件", "SrcSupEnrollAttachHandler_0", "scm-src-common", new Object[0]));
        return attachs;
    }

}
