/*
 * Collects the attachment-panel files of a project's tender bills, but only once those bills are
 * at least audited and the project has been opened. Matches are sorted by name and labelled, and
 * no match gives null.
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

/**
 * 投标单附件抽取
 * 
 */
public class SrcTenderBillAttachHandler implements IPdsAttachHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public List<Map<String, Object>> getAttachments(PdsAttachContext context) {

		QFilter qfilters = new QFilter("project", "=", context.getBillId());
		// Greater-or-equal on bill status admits the audited value and any higher one.
		qfilters.and("billstatus", ">=", BillStatusEnum.AUDIT.getVal());
		Set<String> unOpenStatusSet = PdsCommonUtils.buildSet(BidOpenStatusEnums.NOOPEN.getValue(),
				BidOpenStatusEnums.NEGOTIATE.getValue());
		// Projects that are still unopened or in negotiation status are excluded, so attachments
		// appear only after opening.
		qfilters.and("project.openstatus", "not in", unOpenStatusSet);

		List<Map<String, Object>> attachs = AttachmentUtils.getBillAttachment("tnd_tenderbill", qfilters,
				"attachmentpanel");

		// Null and empty results both return null, and sorting and labelling are skipped.
		if (null == attachs) {
			return null;
		}
		if (attachs.size() == 0) {
			return null;
		}
		AttachmentUtils.sortAttachment(attachs, "name");
		AttachmentUtils.setAttachmentType(attachs, ResManager.loadKDString("投标单附件", "SrcTenderBillAttachHandler_0", "scm-src-common", new Object[0]));
		return attachs;

	}


}
