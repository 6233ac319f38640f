/*
 * Collects supplier attachments from the purchase-list entries of a project, limited to bill type
 * 2 rows whose entry status is at least OPENED. The files are returned sorted by name with the
 * purchase-list label.
 */
package kd.scm.src.common.attach;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.attach.IPdsAttachHandler;
import kd.scm.pds.common.attach.PdsAttachContext;
import kd.scm.pds.common.enums.ProjectStatusEnums;

/**
 * 采购清单-附件抽取
 * 
 */

public class SrcSupPurlistAttachHandler implements IPdsAttachHandler {
    
    @Override
    public List<Map<String, Object>> getAttachments(PdsAttachContext context) {
        QFilter supfilter = new QFilter("project", "=", context.getBillId());
        supfilter.and("billtype", "=", "2");
        // The greater-or-equal comparison admits OPENED and every later status value, so it
        // depends on the order of the status values.
        supfilter.and("entrystatus", ">=", ProjectStatusEnums.OPENED.getValue());

        // The field read is the supplier attachment column of the purchase-list entry.
        List<Map<String, Object>> supAttachs = AttachmentUtils.getEntryAttachments("src_purlistf7", supfilter, "purlistentry_supfj",
                context.getBillId());
        AttachmentUtils.sortAttachment(supAttachs, "name");
        AttachmentUtils.setAttachmentType(supAttachs, ResManager.loadKDString("采购清单", "SrcSupPurlistAttachHandler_0", "scm-src-common", new Object[0]));
        return supAttachs;
    }


}
