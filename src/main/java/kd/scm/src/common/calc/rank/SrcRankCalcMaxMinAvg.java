/*
 * Computes the minimum, maximum, sum and average of the prices in the current rank group, plus the
 * average of their base values, and stores them in the context. Before a price is taken in, it may
 * be divided by its row count or quantity, and the divided price is written back into the rank
 * value map so later steps see the same figure. Keys outside the group, present entries under sum
 * type "3", and non-positive prices when greater-than-zero is required are left out of all
 * figures.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.calc.SrcCalcHelper;

/**
 * 计算开标记录中，最大值，最小值以及平均值。
 *
 */
public class SrcRankCalcMaxMinAvg implements ISrcRankCoreCalc {

	@Override
	public void process(SrcCalcContext context) {
		calcMaxMinAvgValue(context);
	}

	protected void calcMaxMinAvgValue(SrcCalcContext context) {
		/**
		 * 标段和采购清单概念中，最小值是比较明确的一种概念，即，整个采购包对应的表头金额。 但是最大值和平均值就未必了。比如竞价框架下采购清单，其最大值可能是每采购清单的最大值，也有可能是以采购清单为概念，对金额的最大值。即把某行的采购清单的所有价格相加。
		 */
		// 针对本次计算
		Map<String, Object> groupIdMap = SrcCalcHelper.getRankObjectIdFromKey(context.getSumType(),
				context.getCurrGKey());
		long groupPackageId = PdsCommonUtils.object2Long(groupIdMap.get("packageid"));
		long groupPurlistId = PdsCommonUtils.object2Long(groupIdMap.get("purlistid"));
		// 计算最小值，平均值和最大值
		BigDecimal minValue = BigDecimal.valueOf(999999999L), maxValue = BigDecimal.ZERO, sumValue = BigDecimal.ZERO;
		BigDecimal avgValue = BigDecimal.ZERO, avgBaseValue = BigDecimal.ZERO, sumBaseValue = BigDecimal.ZERO;
		// Filtering out non-positive prices needs both a value field and the greater-than-zero
		// flag.
		boolean isLargeZero = null != context.getValueField() && context.isLargeZero();
		List<BigDecimal> bizScoreList = new ArrayList<BigDecimal>(8);
		for (String key : context.getRankValueMap().keySet()) {
			Map<String, Object> idMap = SrcCalcHelper.getRankObjectIdFromKey(context.getSumType(), key);
			String supplierId = String.valueOf(idMap.get("supplierid"));
			long packageId = PdsCommonUtils.object2Long(idMap.get("packageid"));
			long purlistId = PdsCommonUtils.object2Long(idMap.get("purlistid"));
			// Filtering matches SrcRankCalcFinalScore, except that entries in the present set are
			// dropped here. "2001_3005" is skipped when 3005 is present; keys that do not split
			// into two parts are kept.
			if (context.getSumType().equals("2")) {
				if (packageId != groupPackageId) {
					continue;
				}
			} else if (context.getSumType().equals("3")) {
				/**
				 * 仅仅保留本次采购清单的数据，同时排除入围商的数据。
				 */
				if (packageId != groupPackageId || purlistId != groupPurlistId) {
					continue;
				}
				String[] splitKey = supplierId.split("\\_");
				if (splitKey.length == 2) {
					if (context.getPresentSet().contains(Long.parseLong(splitKey[1]))) {
						continue;
					}
				}
			}
			BigDecimal bizAmount = context.getRankValueMap().get(key); // 报价价格
			/**
			 * 要求大于零时，报价小于等于0的不参与计算。
			 */
			if (isLargeZero && bizAmount.compareTo(BigDecimal.ZERO) <= 0) {
				continue;
			}
			// 处理平均计算
			BigDecimal qty = context.getRankQtyMap().get(key);
			int rows = context.getRankCountMap().get(key);
			boolean isAvgByRow = rows > 0 && context.getAvgType().equals("2");
			boolean isAvgByQty = qty.compareTo(BigDecimal.ZERO) > 0 && context.getAvgType().equals("3");
			if (isAvgByRow) {
				// The average is kept to six decimals, rounded half-even.
				bizAmount = bizAmount.divide(BigDecimal.valueOf(rows), 6, BigDecimal.ROUND_HALF_EVEN);
				context.getRankValueMap().put(key, bizAmount);
			} else if (isAvgByQty) {
				bizAmount = bizAmount.divide(qty, 6, BigDecimal.ROUND_HALF_EVEN);
				context.getRankValueMap().put(key, bizAmount);
			}
			if (bizAmount.compareTo(minValue) < 0) {
				minValue = bizAmount;
			}
			if (bizAmount.compareTo(maxValue) > 0) {
				maxValue = bizAmount;
			}
			bizScoreList.add(bizAmount);
			sumValue = sumValue.add(bizAmount);
			// 记录基准值求和
			sumBaseValue = sumBaseValue.add(context.getRankBaseMap().get(key));
		}
		// A non-positive minimum, or the untouched marker when no price was kept, becomes
		// 0.0000001 so a minimum-based base stays positive.
		if (minValue.compareTo(BigDecimal.ZERO) <= 0) {
			minValue = new BigDecimal("0.0000001");
		} else if (minValue.compareTo(BigDecimal.valueOf(999999999L)) == 0) {
			minValue = new BigDecimal("0.0000001");
		}

		avgValue = SrcRankFacade.calcAverageValue(context, bizScoreList, sumValue);
		// An empty list divides by one rather than zero; otherwise a base sum of 900 over 3 prices
		// gives 300.000000, rounded half-down.
		if (bizScoreList.size() == 0) {
			avgBaseValue = sumBaseValue.divide(BigDecimal.ONE, 6, BigDecimal.ROUND_HALF_DOWN);
		} else {
			avgBaseValue = sumBaseValue.divide(new BigDecimal(bizScoreList.size()), 6, BigDecimal.ROUND_HALF_DOWN);
		}
		context.setMaxValue(maxValue);
		context.setMinValue(minValue);
		context.setAvgValue(avgValue);
		context.setSumValue(sumValue);

		// This averaged base is what calc type "5" uses as its base amount.
		context.setBaseValue(avgBaseValue);
	}
}
