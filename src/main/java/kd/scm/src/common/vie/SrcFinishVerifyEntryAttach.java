/*
 * Counts the src_purlistf7 rows of bidding suppliers in the project's current turn whose
 * purlistentry_supfj attachment base data is null. Any such row fails verification, and the
 * message reports the number of rows.
 */
package kd.scm.src.common.vie;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.vie.PdsVieContext;

public class SrcFinishVerifyEntryAttach implements ISrcFinishVerify {

	private static final long serialVersionUID = 1L;
	
	@Override
	public void verifyData(PdsVieContext vieContext) {

		Set<Long> vieSupplierIds = SrcVieFacade.getVieSupplierIds(vieContext);
		if (vieSupplierIds.size() == 0) {
			return;
		}

		QFilter qfilter = new QFilter("project", "=", vieContext.getProjectId()).and("turns", "=", vieContext.getTurns());
		qfilter.and("supplier", "in", vieSupplierIds);
		// The "is null" condition keeps only the entries that lack an attachment, so every
		// returned row is a missing one.
		qfilter.and("purlistentry_supfj.fbasedataid", "is null", 0L);
		
		DynamicObjectCollection datas = QueryServiceHelper.query("src_purlistf7", "id", qfilter.toArray());
		if (datas.size() == 0) {
			//没有缺少附件的标的
			return;
		}
		
		// The count is of returned rows, that is of items, not of distinct suppliers.
		int count = datas.size();
		if (count > 0) {
			vieContext.setVerify(Boolean.FALSE);
			vieContext.setMessage(String.format(
					ResManager.loadKDString("该项目还有(%1$s)个标的附件未提交。", "SrcFinishVerifyEntryAttach_0", "scm-src-common",new Object[0]), count));
			return ;
		}
	}

}
