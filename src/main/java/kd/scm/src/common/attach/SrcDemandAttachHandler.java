/*
 * Looks up the src_project record for the context bill id and reads its source reference. It then
 * returns the attachmentpanel files of the src_demand bill that the reference points to, sorted by
 * name and tagged with one localized label. A project without a source yields null.
 */
package kd.scm.src.common.attach;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.attach.IPdsAttachHandler;
import kd.scm.pds.common.attach.PdsAttachContext;

/**
 * Description: 项目立项附件类 
 *
 */
public class SrcDemandAttachHandler implements IPdsAttachHandler {
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public List<Map<String, Object>> getAttachments(PdsAttachContext context) {
        
        QFilter qfilter = new QFilter("id", "=", context.getBillId());
        // The condition source > 0 keeps only projects that have a source set, so a project whose
        // source is 0 returns no row.
        qfilter.and("source", ">", 0);
        DynamicObject billObj = QueryServiceHelper.queryOne("src_project", "source.id", qfilter.toArray());
        // If no project matches, or the project has no source, the method returns null instead of
        // an empty list.
        if (null == billObj) {
            return null;
        }
        // The src_demand lookup is keyed by the source id, not by the project id.
        long sourceId = billObj.getLong("source.id");
        List<Map<String, Object>> attachs = AttachmentServiceHelper.getAttachments("src_demand", sourceId, 
                "attachmentpanel", false);
        
        AttachmentUtils.sortAttachment(attachs, "name");
        AttachmentUtils.setAttachmentType(attachs, ResManager.loadKDString("项目立项", "SrcDemandAttachHandler_0", "scm-src-common"));
        return attachs;
    }
    
   
}
