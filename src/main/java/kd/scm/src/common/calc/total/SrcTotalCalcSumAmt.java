/*
 * Works out the project's total amount and total tax amount in local currency and puts the updated
 * bill object on the context. Each sourcing row adds an amount chosen by one of three rules: the
 * decision amounts already set in price6 and price7, the confirmed-to-purchase quantity relation,
 * or the award ratio. calcSumAmount keeps running totals in a two-key map. If a supplier decision
 * summary of type "2" exists for the bill, its entry amounts replace those totals.
 */
package kd.scm.src.common.calc.total;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcCurrencyUtil;
import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.calc.SrcCalcHelper;

/**
 * 采购项目-应标价合计金额计算
 */
public class SrcTotalCalcSumAmt implements ISrcTotalProcess {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcCalcContext context) {
		DynamicObject[] purlistObjs = context.getPurlistObjs();
		if (purlistObjs == null || purlistObjs.length == 0) {
			return;
		}
		// This is the same lazy load of the ratio type as in the confirmed-quantity step, and
		// whichever of the two runs first caches it on the context.
		if (null == context.getRatioType()) {
			DynamicObject ratioRuleObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(context.getBillId()),
					"src_project_rule");
			context.setRatioType(PdsCommonUtils.object2String(ratioRuleObj.get("ratiotype"), "1"));
		}
		// The isbydecision entry in the global custom map takes priority over the ratio type when
		// picking the rule for each row.
		boolean isByDecision = PdsCommonUtils
				.object2Boolean(context.getGlobalContext().getCustomMap().get("isbydecision"));

		Map<String, Integer> precisionMap = new HashMap<>(2);
		Map<String, BigDecimal> amountMap = new HashMap<>(2);
		amountMap.put("sumamount", BigDecimal.ZERO);
		amountMap.put("sumtaxamount", BigDecimal.ZERO);
		for (DynamicObject purlistObj : purlistObjs) {
			if (isByDecision) {
				calcAmountByDecisionAmount(amountMap, purlistObj);
			} else if ("9".equals(context.getRatioType())) { // 按成交数量计算
				calcAmountByCfmQty(amountMap, purlistObj);
			} else { // 按中标比例
				calcAmountByRatio(amountMap, purlistObj);
			}
		}

		BigDecimal sumAmount = BigDecimal.ZERO;
		BigDecimal sumTaxAmount = BigDecimal.ZERO;
		// The summary lookup matches parentid against the bill id as a string and keeps only
		// sumtype "2". Its rows are added up as they are, with no currency conversion.
		QFilter qfilters = new QFilter("parentid", "=", String.valueOf(context.getBillId()));
		qfilters.and("sumtype", "=", "2");
		DynamicObject sumObj = BusinessDataServiceHelper.loadSingle("src_decisionsum_sup",
				"entryentity,entryentity.amount,entryentity.taxamount", qfilters.toArray());
		if (null != sumObj) {
			DynamicObjectCollection rows = sumObj.getDynamicObjectCollection("entryentity");
			for (DynamicObject row : rows) {
				sumAmount = sumAmount.add(row.getBigDecimal("amount"));
				sumTaxAmount = sumTaxAmount.add(row.getBigDecimal("taxamount"));
			}
		} else {
			// Without a summary, the row totals go through the currency utility with the local
			// currency id.
			sumAmount = SrcCurrencyUtil.convertAmountMoneyByCurr(amountMap.get("sumamount"),
					String.valueOf(context.getLocCurrencyId()), precisionMap);
			sumTaxAmount = SrcCurrencyUtil.convertAmountMoneyByCurr(amountMap.get("sumtaxamount"),
					String.valueOf(context.getLocCurrencyId()), precisionMap);
		}
		DynamicObject billObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(context.getBillId()),
				context.getEntityName(), "sumamount,sumtaxamount,isedited");
		billObj.set("sumamount", sumAmount);
		billObj.set("sumtaxamount", sumTaxAmount);
		// isedited is reset only when the bill's entity type has that property, so entities
		// without it do not fail on the set.
		if (null != billObj.getDynamicObjectType().getProperty("isedited")) {
			billObj.set("isedited", Boolean.FALSE);
		}
		// The bill is only loaded and changed here. It is handed on through the context and is not
		// saved in this step.
		context.setBillObjs(new DynamicObject[] { billObj });
	}

	// 按定标金额计算
	private void calcAmountByDecisionAmount(Map<String, BigDecimal> amountMap, DynamicObject purlistObj) {
		calcSumAmount(amountMap, purlistObj.getBigDecimal("price6"), purlistObj.getBigDecimal("price7"));
	}

	// 按成交数量计算
	private void calcAmountByCfmQty(Map<String, BigDecimal> amountMap, DynamicObject purlistObj) {
		int locPrecision = SrcCalcHelper.getPrecision(purlistObj, "loccurr");
		BigDecimal qtyRatio = SrcCalcHelper.getQtyRatio(purlistObj);// 成交-采购比
		BigDecimal amount = qtyRatio.multiply(purlistObj.getBigDecimal("locamount")).setScale(locPrecision,
				RoundingMode.HALF_UP);
		BigDecimal taxAmount = qtyRatio.multiply(purlistObj.getBigDecimal("loctaxamount")).setScale(locPrecision,
				RoundingMode.HALF_UP);
		calcSumAmount(amountMap, amount, taxAmount);
	}

	// 按中标比例
	private void calcAmountByRatio(Map<String, BigDecimal> amountMap, DynamicObject purlistObj) {
		int locPrecision = SrcCalcHelper.getPrecision(purlistObj, "loccurr");
		BigDecimal orderRatio = SrcCalcHelper.getOrderRatio(purlistObj);// 中标比例
		BigDecimal amount = orderRatio.multiply(purlistObj.getBigDecimal("locamount")).setScale(locPrecision,
				RoundingMode.HALF_UP);
		BigDecimal taxAmount = orderRatio.multiply(purlistObj.getBigDecimal("loctaxamount")).setScale(locPrecision,
				RoundingMode.HALF_UP);
		calcSumAmount(amountMap, amount, taxAmount);
	}

	/**
	 * Both keys are put to zero in process before any row is added, so these lookups always find a
	 * value.
	 */
	private void calcSumAmount(Map<String, BigDecimal> amountMap, BigDecimal amount, BigDecimal taxAmount) {
		BigDecimal sumAmount = amountMap.get("sumamount").add(amount);
		BigDecimal sumTaxAmount = amountMap.get("sumtaxamount").add(taxAmount);
		amountMap.put("sumamount", sumAmount);
		amountMap.put("sumtaxamount", sumTaxAmount);
	}

}
