/*
 * Compares the supplier ids from SrcVieFacade.getQuoteSupplierIds with those from
 * getVieSupplierIds. It fails when the second set is empty, or when it holds fewer ids than the
 * first.
 */
package kd.scm.src.common.vie;

import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.vie.PdsVieContext;

public class SrcFinishVerifySupplierQuote implements ISrcFinishVerify {

	private static final long serialVersionUID = 1L;

	@Override
	public void verifyData(PdsVieContext vieContext) {
		
		Set<Long> quoteSupplierIds = SrcVieFacade.getQuoteSupplierIds(vieContext);
		// With no ids from getQuoteSupplierIds there is nothing to compare, so the check passes.
		if (quoteSupplierIds.size() == 0) {
			return;
		}
		
		Set<Long> vieSupplierIds = SrcVieFacade.getVieSupplierIds(vieContext);
		if(vieSupplierIds.size() == 0) {
			vieContext.setVerify(Boolean.FALSE);
			vieContext.setMessage(ResManager.loadKDString("该项目还没有供应商进行报价。", "SrcFinishVerifySupplierQuote_0", "scm-src-common",new Object[0]));
			return;
		}
		
		// Only the sizes are compared, not the members. Example: 5 ids against 3 gives count 2,
		// and the message says 2 suppliers have not quoted.
		int count =  quoteSupplierIds.size() - vieSupplierIds.size();
		if(count > 0) {
			vieContext.setVerify(Boolean.FALSE);
			vieContext.setMessage(String.format(
					ResManager.loadKDString("该项目还有(%1$s)家供应商未进行报价。", "SrcFinishVerifySupplierQuote_1", "scm-src-common",new Object[0]), count));
			return;
		}
	}
}
