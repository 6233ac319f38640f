/*
 * Returns the attachmentpanel files of tnd_quotebill bills for a project, limited to bills whose
 * billstatus is at or above the audited value. A bill passes only if the project's open status is
 * neither NOOPEN nor NEGOTIATE, or if the bill's turn comes before the latest turn. Matches are
 * sorted by name and tagged with a localized label; when nothing matches, the result is null.
 */
package kd.scm.src.common.attach;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.attach.IPdsAttachHandler;
import kd.scm.pds.common.attach.PdsAttachContext;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcNegotiateUtil;

/**
 * Description: 报价单附件类 
 *
 */
public class SrcQuoteBillAttachHandler implements IPdsAttachHandler {
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public List<Map<String, Object>> getAttachments(PdsAttachContext context) {
        
        QFilter qfilters = new QFilter("project", "=", context.getBillId());
        // The >= comparison lets any status value ordered at or after the audited one pass.
        qfilters.and("billstatus", ">=", BillStatusEnum.AUDIT.getVal());
        Set<String> unOpenStatusSet = PdsCommonUtils.buildSet(BidOpenStatusEnums.NOOPEN.getValue(), BidOpenStatusEnums.NEGOTIATE.getValue());
        QFilter statusFilter = new QFilter("project.openstatus", "not in", unOpenStatusSet);
        // The latest negotiation turn is read for the project before building the OR branch below.
        String lastTurns = SrcNegotiateUtil.getLastTurns(context.getBillId());
        // Bills from earlier turns pass even while the project is unopened or negotiating, so only
        // latest-turn quotes are withheld in those states.
        statusFilter.or("turns", "<", lastTurns);
        qfilters.and(statusFilter);
        List<Map<String, Object>> attachs = AttachmentUtils.getBillAttachment("tnd_quotebill",
                qfilters, "attachmentpanel");
        // A null or empty result returns null, so this handler never returns an empty list.
        if (null == attachs || attachs.size() == 0) {
            return null;
        }
        AttachmentUtils.sortAttachment(attachs, "name");
        AttachmentUtils.setAttachmentType(attachs, ResManager.loadKDString("报价单附件", "SrcQuoteBillAttachHandler_0",
            "scm-src-common"));
        return attachs;
    }
    
}
