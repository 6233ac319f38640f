/*
 * Splits each sourcing item's purchase quantity among its supplier rows by award ratio, then sets
 * the rows' decision amounts price4 to price7. Rows are grouped by purlist.id. In each group the
 * confirmed quantities are computed, and any rounding remainder goes onto the last row when the
 * ratios add up to 100. The amounts then come either from the ratio or from the
 * confirmed-to-purchase quantity relation, depending on the ratio type. A flag in the global
 * context's custom map makes this work run once per global calculation.
 */
package kd.scm.src.common.calc.total;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.calc.SrcCalcHelper;

/**
 * 应标价表确定成交量、成交金额
 */
public class SrcTotalCalcCfmQty implements ISrcTotalProcess {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcCalcContext context) {
		if (context.getPurlistObjs() == null) {
			return;
		}
		// The flag is keyed by this class's simple name and is set to "1" only after a full run. A
		// second call in the same global context therefore returns without touching the rows.
		Object isProcessed = context.getGlobalContext().getCustomMap().get(SrcTotalCalcCfmQty.class.getSimpleName());
		if (null != isProcessed && isProcessed.toString().equals("1")) {
			return;
		}
		calcCfmQtyAndAmount(context);
		context.getGlobalContext().getCustomMap().put(SrcTotalCalcCfmQty.class.getSimpleName(), "1");
	}

	public void calcCfmQtyAndAmount(SrcCalcContext context) {
		// The ratio type is loaded from src_project_rule only when the context has none yet, and
		// it is cached there. It defaults to "1" when the rule holds no value.
		if (null == context.getRatioType()) {
			DynamicObject ratioRuleObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(context.getBillId()),
					"src_project_rule");
			context.setRatioType(PdsCommonUtils.object2String(ratioRuleObj.get("ratiotype"), "1"));
		}

		Map<String, List<DynamicObject>> purlistMap = Arrays.asList(context.getPurlistObjs()).stream()
				.collect(Collectors.groupingBy(e -> e.getString("purlist.id")));
		for (Map.Entry<String, List<DynamicObject>> entry : purlistMap.entrySet()) {
			List<DynamicObject> purlistObjs = entry.getValue();
			BigDecimal qty = purlistObjs.get(0).getBigDecimal("qty");
			DynamicObject unit = purlistObjs.get(0).getDynamicObject("unit");
			// The scale comes from the precision of the first row's unit, or 8 when that row has
			// no unit.
			int scale = null != unit ? unit.getInt("precision") : 8;
			BigDecimal sumCfmQty = BigDecimal.ZERO;
			BigDecimal sumRatio = BigDecimal.ZERO;
			for (DynamicObject purlistObj : purlistObjs) {
				// Under ratio type "9", a row whose confirmed quantity is already positive keeps
				// it, and its ratio is left out of the ratio sum.
				if (context.getRatioType().equals("9")) {
					if (purlistObj.getBigDecimal("cfmqty").compareTo(BigDecimal.ZERO) > 0) {
						continue;
					}
				}
				BigDecimal ratio = purlistObj.getBigDecimal("orderratio");// 中标比例（%）
				// The quantity is multiplied by the percent and divided by 100, then rounded
				// half-up to the unit scale. For example, qty 10 with ratio 33.33 at scale 0 gives
				// 3.333, which becomes 3.
				BigDecimal cfmQty = purlistObj.getBigDecimal("qty").multiply(ratio).divide(BigDecimal.TEN)
						.divide(BigDecimal.TEN).setScale(scale, 4); // 采购数量*比例/10/10
				purlistObj.set("cfmqty", cfmQty);
				sumCfmQty = sumCfmQty.add(cfmQty);
				sumRatio = sumRatio.add(ratio);
			}
			BigDecimal diffQty = qty.subtract(sumCfmQty);// 总数量 - 分项成交量合计
			// Example: ratios 33.33, 33.33 and 33.34 on qty 10 at scale 0 give 3+3+3=9, so the
			// last row of the group becomes 4 and the group totals 10 again.
			if (sumRatio.compareTo(BigDecimal.TEN.multiply(BigDecimal.TEN)) == 0
					&& diffQty.compareTo(BigDecimal.ZERO) != 0) {// 所有比例合计100%
				DynamicObject purlistObj = purlistObjs.get(purlistObjs.size() - 1);
				BigDecimal cfmQty = purlistObj.getBigDecimal("cfmqty").add(diffQty).setScale(scale, 4);
				purlistObj.set("cfmqty", cfmQty);// 最后一个供应商的数量加上差异数量
			}
			// 按成交数量计算
			if (context.getRatioType().equals("9")) {
				calcDecisionAmountByCfmQty(purlistObjs);
			} else {
				calcDecisionAmountByRatio(purlistObjs);
			}
		}
	}

	private void calcDecisionAmountByRatio(List<DynamicObject> purlistObjs) {
		for (DynamicObject purlistObj : purlistObjs) {
			int precision = SrcCalcHelper.getPrecision(purlistObj, "currency");
			int locPrecision = SrcCalcHelper.getPrecision(purlistObj, "loccurr");
			BigDecimal orderRatio = SrcCalcHelper.getOrderRatio(purlistObj);// 中标比例
			purlistObj.set("price4",
					orderRatio.multiply(purlistObj.getBigDecimal("amount")).setScale(precision, RoundingMode.HALF_UP));
			purlistObj.set("price5", orderRatio.multiply(purlistObj.getBigDecimal("taxamount")).setScale(precision,
					RoundingMode.HALF_UP));
			purlistObj.set("price6",
					orderRatio.multiply(purlistObj.getBigDecimal("locamount")).setScale(locPrecision,
							RoundingMode.HALF_UP));
			purlistObj.set("price7", orderRatio.multiply(purlistObj.getBigDecimal("loctaxamount")).setScale(locPrecision,
					RoundingMode.HALF_UP));
		}
	}

	private void calcDecisionAmountByCfmQty(List<DynamicObject> purlistObjs) {
		for (DynamicObject purlistObj : purlistObjs) {
			int precision = SrcCalcHelper.getPrecision(purlistObj, "currency");
			int locPrecision = SrcCalcHelper.getPrecision(purlistObj, "loccurr");
			BigDecimal qtyRatio = SrcCalcHelper.getQtyRatio(purlistObj);// 成交-采购比
			purlistObj.set("price4",
					qtyRatio.multiply(purlistObj.getBigDecimal("amount")).setScale(precision, RoundingMode.HALF_UP));
			purlistObj.set("price5", qtyRatio.multiply(purlistObj.getBigDecimal("taxamount")).setScale(precision,
					RoundingMode.HALF_UP));
			purlistObj.set("price6",
					qtyRatio.multiply(purlistObj.getBigDecimal("locamount")).setScale(locPrecision,
							RoundingMode.HALF_UP));
			purlistObj.set("price7", qtyRatio.multiply(purlistObj.getBigDecimal("loctaxamount")).setScale(locPrecision,
					RoundingMode.HALF_UP));
		}
	}

}
