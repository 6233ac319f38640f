/*
 * Extracts bid document attachments for a project from bid-document entries. It keeps only entries
 * whose bill type and entry status match one of three allowed pairs. The bid attachment field of
 * the matching entries is read, sorted by name and labelled as bid documents.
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
 * 抽取附件（标书文件）
 * 
 */
public class SrcSupDocAttachHandler implements IPdsAttachHandler {
    
    private static final long serialVersionUID = 1L;

    @Override
    public List<Map<String, Object>> getAttachments(PdsAttachContext context) {
        QFilter supDocfilter = new QFilter("project", "=", context.getBillId());
        // Type 2 entries count once their status is OPENED or any higher value, while types 3 and
        // 4 need an exact status, TOQUOTE and OPENED respectively.
        QFilter typeFilter1 = new QFilter("billtype", "=", "2").and("entrystatus", ">=", ProjectStatusEnums.OPENED.getValue());
        QFilter typeFilter2 = new QFilter("billtype", "=", "3").and("entrystatus", "=", ProjectStatusEnums.TOQUOTE.getValue());
        QFilter typeFilter3 = new QFilter("billtype", "=", "4").and("entrystatus", "=", ProjectStatusEnums.OPENED.getValue());
        // The three alternatives are OR-ed together and the group is AND-ed with the project
        // condition, so each pair applies only within this project.
        supDocfilter.and(typeFilter1.or(typeFilter2).or(typeFilter3));
        List<Map<String, Object>> supDocAttachs = AttachmentUtils.getEntryAttachments("src_biddoctplf7", supDocfilter, "bidattach",
                context.getBillId());
        AttachmentUtils.sortAttachment(supDocAttachs, "name");
        AttachmentUtils.setAttachmentType(supDocAttachs, ResManager.loadKDString("标书文件", "SrcSupDocAttachHandler_0", "scm-src-common", new Object[0]));
        return supDocAttachs;
    }

}
