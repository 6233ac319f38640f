/*
 * Scores an index from its supplier entries, using the score of the first entry whose supplier
 * matches the context's supplier id. It runs only if nothing earlier auto-scored and the index has
 * supplier entries; a supplier with no entry gets 0 and still counts as auto-scored.
 */
package kd.scm.src.common.score.autoscore;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.src.common.score.SrcScoreContext;

/*
 * 根据供应商指定分值计算分值
 */
public class SrcAutoScoreBySupplier implements ISrcAutoScore {

	@Override
	public void process(SrcScoreContext context) {
		if(!context.isAutoScored()) {
			calcScoreBySupplier(context);
		}
	}

	protected void calcScoreBySupplier(SrcScoreContext context) {
		if(context.getIndexObj() == null) {
			return;
		}
		DynamicObjectCollection supplierRows = context.getIndexObj().getDynamicObjectCollection(
				"supentryentity");

		// 无分录，不处理
		if (null == supplierRows || supplierRows.size() == 0) {
			return;
		}
		
		// Supplier ids are compared as primitive longs, so matching is by value.
		List<DynamicObject> supplierList = supplierRows.stream().filter(e -> context.getSupplierId() == e.getLong("supplier.id")).collect(Collectors.toList());
		if(supplierList != null && supplierList.size() > 0) {
			context.setScore(supplierList.get(0).getBigDecimal("score"));
			context.setAutoScored(true);
		} else {
			//未指定该供应商的分值，评分为0分
			context.setScore(BigDecimal.ZERO);
			context.setAutoScored(true);
		}
	}

}
