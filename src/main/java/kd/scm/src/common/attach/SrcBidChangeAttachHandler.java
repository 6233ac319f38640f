/*
 * Gathers the attachments of every src_bidchange bill whose project field equals the context bill
 * id. The change bills are queried in billdate order, and each bill's attachmentpanel files are
 * appended to one list. That list is then sorted by name and tagged with one localized type label.
 */
package kd.scm.src.common.attach;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.attach.IPdsAttachHandler;
import kd.scm.pds.common.attach.PdsAttachContext;

/**
 * Description: 项目变更附件类 
 *
 */
public class SrcBidChangeAttachHandler implements IPdsAttachHandler {
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public List<Map<String, Object>> getAttachments(PdsAttachContext context) {
        
        QFilter qfilter = new QFilter("project", "=", context.getBillId());
        DynamicObjectCollection rows 
                = QueryServiceHelper.query("src_bidchange", "id", qfilter.toArray(),
                "billdate");
        
        // When the project has no change bills, the method returns null rather than an empty list,
        // so callers must handle null.
        if (rows == null || rows.size() == 0) {
            return null;
        }
        List<Map<String, Object>> allAttachs = new ArrayList<Map<String, Object>>(8);
        // Makes one attachment lookup per change bill. With three change bills there are three
        // calls, and their lists are appended in billdate order.
        for (DynamicObject row : rows) {
            List<Map<String, Object>> attachs = AttachmentServiceHelper.getAttachments("src_bidchange", row.getLong("id"), 
                    "attachmentpanel", false);
            allAttachs.addAll(attachs);
        }
        
        // The name sort replaces the billdate order that the query produced.
        AttachmentUtils.sortAttachment(allAttachs, "name");
        AttachmentUtils.setAttachmentType(allAttachs, ResManager.loadKDString("项目变更", "SrcBidChangeAttachHandler_0", "scm-src-common"));
        return allAttachs;
    }
    
   
}
