/*
 * Ends real-time purchasing when a negotiation opens, by reusing the bid-opening
 * SrcAutoMaterialEndHandler.
 */
package kd.scm.src.common.negopen.openhandle;

import kd.scm.src.common.bidopen.SrcBidOpenContext;
import kd.scm.src.common.bidopen.afterhandle.SrcAutoMaterialEndHandler;
import kd.scm.src.common.negopen.ISrcNegOpenHandler;
import kd.scm.src.common.negopen.SrcNegOpenContext;

/**
 * 谈判开启-实时采购结束
 */

public class SrcNegAutoMaterialEndHandler implements ISrcNegOpenHandler {

	private static final long serialVersionUID = 1L;

	/**
 	 * 谈判开启-实时采购结束
 	 */
	@Override
	public void process(SrcNegOpenContext args) {
		// Only the project id is copied into the fresh bid-opening context. Every other field of
		// that context stays at its default.
		SrcBidOpenContext context = new SrcBidOpenContext();
		context.setProjectId(args.getProjectId());
		SrcAutoMaterialEndHandler handler = new SrcAutoMaterialEndHandler();
		handler.process(context);
	}
}
