/*
 * Checks that every bidding supplier has quoted at least the bill's bidcount times in the current
 * turn and vie round. It takes the supplier ids from SrcVieFacade, queries their src_vie_detailf7
 * rows, keeps each supplier's highest bidcount and counts the suppliers below the required number.
 */
package kd.scm.src.common.vie;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.vie.PdsVieContext;

public class SrcFinishVerifyBidCountQuote implements ISrcFinishVerify {

	private static final long serialVersionUID = 1L;

	@Override
	public void verifyData(PdsVieContext vieContext) {

		int bidCount = vieContext.getVieBillObj().getInt("bidcount");
		// A bidcount of 0 means there is no minimum, so the check passes.
		if (bidCount == 0) {
			return;
		}

		Set<Long> vieSupplierIds = SrcVieFacade.getVieSupplierIds(vieContext);
		if (vieSupplierIds.size() == 0) {
			return;
		}

		QFilter qfilter = new QFilter("project", "=", vieContext.getProjectId()).and("turns", "=",
				vieContext.getTurns()).and("vieturns", "=", vieContext.getVieturns());
		qfilter.and("supplier", "in", vieSupplierIds);

		// Sorting by supplier and then by bidcount descending makes the first row of each group
		// that supplier's maximum, and groupingBy with toList keeps that order.
		String orderBy = "supplier,bidcount desc";
		DynamicObjectCollection viedatas = QueryServiceHelper
				.query("src_vie_detailf7", "supplier.id,bidcount", qfilter.toArray(), orderBy);
		if (viedatas.size() == 0) {
			return;
		}

		//分组，并且获取最大的竞价次数；
		Map<Long, DynamicObject> maxBcDataMap = viedatas.stream().collect(
				Collectors.groupingBy(viedata -> viedata.getLong("supplier.id"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
		// 统计报价次数不足的供应商数
		int count = 0;
		// Example with a required count of 3 and rows (A,3),(A,1),(B,2): A's maximum is 3 and
		// passes, B's maximum is 2 and fails, so count is 1.
		for (Map.Entry<Long, DynamicObject> entry : maxBcDataMap.entrySet()) {
			if (entry.getValue().getInt("bidcount") < bidCount) {
				count++;
			}
		}

		if (count > 0) {
			vieContext.setVerify(Boolean.FALSE);
			vieContext.setMessage(String.format(
					ResManager.loadKDString("该项目还有(%1$s)家供应商报价次数少于(%2$s)。", "SrcFinishVerifyBidCountQuote_0", "scm-src-common",new Object[0]), count,
					bidCount));
			return ;
		}
	}

}
