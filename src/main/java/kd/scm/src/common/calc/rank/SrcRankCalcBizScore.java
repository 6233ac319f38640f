/*
 * Adds up the final scores of scored index rows from the current bill's score tasks into the
 * context's biz score map. It runs only when the context asks for a biz score. The map is created
 * lazily and is keyed by supplier, optionally by package, and by the index source entry, so later
 * ranking steps can look up a summed score per supplier and index.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * 开标环节，计算商务汇总得分
 *
 */
public class SrcRankCalcBizScore implements ISrcRankProcess {

	@Override
	public void process(SrcCalcContext context) {
		// Without the biz-score flag, the biz score map is left as it was, which may be null.
		if (!context.isBizScore()) {
			return;
		}
		calcManualBizScore(context);
	}

	protected void calcManualBizScore(SrcCalcContext context) {
		// Rows must belong to this bill and match the fixed scored, index base type and bill
		// status codes, so only finished score-task rows are summed.
		QFilter filter = new QFilter("index.billid", QCP.equals, context.getBillId());
		filter.and("scored", QCP.equals, "1");
		filter.and("billid.indextype.basetype", QCP.equals, "2");
		filter.and("billid.bizstatus", QCP.equals, "D");
		DynamicObject[] scoreTaskEntityArray = BusinessDataServiceHelper.load("src_scoretask_indexf7",
				"billid,index,manscore,finalscore", new QFilter[] { filter });
		// With no matching rows, the method returns before creating the map.
		if (scoreTaskEntityArray == null || scoreTaskEntityArray.length == 0) {
			return;
		}
		String key = null, supplierKey = null, packageKey = null, otherKey = null;
		BigDecimal sumScore = null;
		for (DynamicObject scoreTaskEntity : scoreTaskEntityArray) {
			supplierKey = null;
			packageKey = null;
			otherKey = null;
			supplierKey = String
					.valueOf(SrmCommonUtil.getPkValue(scoreTaskEntity.getDynamicObject("billid.supplier")));
			if (scoreTaskEntity.getDynamicObject("billid.package") != null) {
				packageKey = String
						.valueOf(SrmCommonUtil.getPkValue(scoreTaskEntity.getDynamicObject("billid.package")));
			}
			// Sum types "2" and "3" add the package to the key, but only for rows that have a
			// package, so package-less rows still use the plain supplier key.
			boolean isPkgKey = Objects.equals(context.getSumType(), "2") || Objects.equals(context.getSumType(), "3");
			isPkgKey = isPkgKey && packageKey != null;
			if (isPkgKey) {
				supplierKey = supplierKey + "|" + packageKey;
			}
			otherKey = String.valueOf(scoreTaskEntity.getLong("index.srcentryid"));
			// With supplier 101, package 7, source entry 55 and sum type "2", the key is
			// "101|7|55"; with another sum type it is "101|55".
			key = supplierKey + "|" + otherKey;
			sumScore = scoreTaskEntity.getBigDecimal("finalscore");
			if (context.getBizScoreMap() == null) {
				context.setBizScoreMap(new HashMap<String, BigDecimal>(16));
			}
			// Rows that share a key are added together, so final scores of 3 and 4.5 under one key
			// are stored as 7.5.
			if (context.getBizScoreMap().get(key) == null) {
				context.getBizScoreMap().put(key, sumScore);
			} else {
				sumScore = sumScore.add(context.getBizScoreMap().get(key));
				context.getBizScoreMap().put(key, sumScore);
			}
		}
	}

}
