/*
 * Checks that the quote bills (tnd_quotebill) from bidding suppliers in the project's current turn
 * carry attachments in attachmentpanel. If no quote bill exists at all, every bidding supplier
 * counts as missing one. Any positive count sets the verify flag to false, with the count in the
 * message.
 */
package kd.scm.src.common.vie;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.vie.PdsVieContext;

public class SrcFinishVerifyBillAttach implements ISrcFinishVerify {

	private static final long serialVersionUID = 1L;
	
	@Override
	public void verifyData(PdsVieContext vieContext) {

		Set<Long> vieSupplierIds = SrcVieFacade.getVieSupplierIds(vieContext);
		if (vieSupplierIds.size() == 0) {
			return;
		}

		QFilter qfilter = new QFilter("project", "=", vieContext.getProjectId()).and("turns", "=", vieContext.getTurns());
		qfilter.and("supplier", "in", vieSupplierIds);

		int count = 0;
		// Unlike the bidcount check, this filter has no vieturns condition, so it covers bills
		// from the whole turn.
		DynamicObjectCollection quotedatas = QueryServiceHelper.query("tnd_quotebill", "id", qfilter.toArray());
		if (quotedatas.size() == 0) {
			//没有报价单据时，全部竞价供应商都计为未提交
			count = vieSupplierIds.size();
		} else {
			//有附件就放过，没有附件的计数；
			for (DynamicObject quotedata : quotedatas) {
				List<Map<String, Object>> attachments  = AttachmentServiceHelper
						.getAttachments("tnd_quotebill",quotedata.get("id"), "attachmentpanel", false);
				// A null result and an empty list are both treated as "no attachment".
				if(null == attachments || attachments.size() == 0) {
					count ++ ;
				}
			}
		}
		
		if (count > 0) {
			vieContext.setVerify(Boolean.FALSE);
			vieContext.setMessage(String.format(
					ResManager.loadKDString("该项目还有(%1$s)家供应商单据附件未提交。", "SrcFinishVerifyBillAttach_0", "scm-src-common",new Object[0]), count));
			return ;
		}
	}

}
