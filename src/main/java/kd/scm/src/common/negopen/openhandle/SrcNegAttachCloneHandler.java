/*
 * Copies attachments from the context's quote bills onto the negotiation bill during the open
 * stage. It returns at once when the context holds no quote bill array. Every collected quote bill
 * id is passed to AttachmentUtils.cloneAttachments in a single call.
 */
package kd.scm.src.common.negopen.openhandle;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.src.common.negopen.ISrcNegOpenHandler;
import kd.scm.src.common.negopen.SrcNegOpenContext;

/**
 * 谈判开启-复制寻源附件至谈判
 */
public class SrcNegAttachCloneHandler implements ISrcNegOpenHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * 执行复制附件
	 */
	@Override
	public void process(SrcNegOpenContext context) {
		// 复制附件
		cloneQuotebillAttachs(context);
	}

	private void cloneQuotebillAttachs(SrcNegOpenContext context) {
		if (null == context.getQuotebillObjs()) {
			return;
		}

		// Ids are gathered into a set, so a quote bill that appears twice in the array contributes
		// one id.
		Set<String> srcBillIds = Arrays
				.asList(context.getQuotebillObjs())
				.stream()
				.map(e -> e.getString("id"))
				.collect(
						Collectors.toSet());

		AttachmentUtils.cloneAttachments("tnd_quotebill", srcBillIds,
				"src_negotiatebill", context.getNegBillObj(), null);

	}
}
