/*
 * Creates the vendor detail records for a negotiation during the audit stage. It hands the whole
 * open context to SrcNegotiateUtil.createNegDetails.
 */
package kd.scm.src.common.negopen.audithandle;

import kd.scm.src.common.negopen.ISrcNegAuditHandler;
import kd.scm.src.common.negopen.SrcNegOpenContext;
import kd.scm.src.common.util.SrcNegotiateUtil;

/**
 * 谈判开启-创建厂商资料
 */
public class SrcNegDetailsCreateHandler implements ISrcNegAuditHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * 创建厂商资料
	 */
	@Override
	public void process(SrcNegOpenContext context) {
		SrcNegotiateUtil.createNegDetails(context);
	}

}
