/*
 * Returns payment attachments for a project from two attachment fields of the same payment
 * entries. Voucher files are labelled as payment vouchers and voucher2 files as payment
 * confirmations. Each batch is sorted and labelled separately before the second batch is appended
 * to the first.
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
 * 交费凭证-附件抽取
 * 
 */
public class SrcSupPaymentAttachHandler implements IPdsAttachHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public List<Map<String, Object>> getAttachments(PdsAttachContext context) {

		QFilter qfilters = new QFilter("project", "=", context.getBillId());

		List<Map<String, Object>> attachs = AttachmentUtils.getEntryAttachments("src_payment", qfilters, "voucher",
				context.getBillId());
		AttachmentUtils.sortAttachment(attachs, "name");

		AttachmentUtils.setAttachmentType(attachs, ResManager.loadKDString("缴费凭证", "SrcSupPaymentAttachHandler_0", "scm-src-common", new Object[0]));

		// The same filter is reused here, and only the attachment field differs.
		List<Map<String, Object>> attachs2 = AttachmentUtils.getEntryAttachments("src_payment", qfilters, "voucher2",
				context.getBillId());
		AttachmentUtils.sortAttachment(attachs2, "name");

		AttachmentUtils.setAttachmentType(attachs2, ResManager.loadKDString("缴费确认", "SrcSupPaymentAttachHandler_1", "scm-src-common", new Object[0]));

		// Labels were set before merging, so each file keeps the label of its own field.
		attachs.addAll(attachs2);
		return attachs;

	}

}
