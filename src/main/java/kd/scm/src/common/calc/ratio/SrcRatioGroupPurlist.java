/*
 * Process stage that sums the context's purchase list amounts into two maps stored on the context.
 * The first map is keyed by supplier, project, package and category; the second uses the same key
 * without the supplier. Each row's amounts come from SrcCalcHelper.getRatioAmount. The scope flags
 * set by the init stage decide which of project, package and category take part in the key, and a
 * dimension left out is written as "0". Maps already on the context are extended rather than
 * replaced, so a second pass adds the same rows again.
 */
package kd.scm.src.common.calc.ratio;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.calc.SrcCalcHelper;

/**
 * @description 将采购清单按作用域分组，计算供应商金额汇总
 */
public class SrcRatioGroupPurlist implements ISrcRatioProcess {

	@Override
	public void process(SrcCalcContext context) {

		// When no purchase list rows are loaded, both context maps stay as they were.
		if (context.getPurlistObjs() == null) {
			return;
		}

		Map<String, Map<String, BigDecimal>> ratioValueMap = context.getRatioValueMap();
		if (ratioValueMap == null) {
			ratioValueMap = new HashMap<>(16);
		}

		Map<String, Map<String, BigDecimal>> ratioGValueMap = context.getRatioGValueMap();
		if (ratioGValueMap == null) {
			ratioGValueMap = new HashMap<>(16);
		}

		for (DynamicObject purlistObj : context.getPurlistObjs()) {

			Map<String, Object> resultMap = getGroupKey(context, purlistObj);

			// 该汇总金额按供应商-项目-分包-标的物维度统计
			setRatioValueMap(context, String.valueOf(resultMap.get("key")), (Map) resultMap.get("amount_map"),
					ratioValueMap);

			// 该汇总金额按项目-分包-标的物维度统计（不区分供应商）
			setRatioGValueMap(context, String.valueOf(resultMap.get("key_group")), (Map) resultMap.get("amount_map"),
					ratioGValueMap);
		}

		// Writing back is needed when the maps were created here because the context held none.
		context.setRatioValueMap(ratioValueMap);
		context.setRatioGValueMap(ratioGValueMap);
	}

	protected Map<String, Object> getGroupKey(SrcCalcContext context, DynamicObject purlistObj) {

		DynamicObject supplierObj = purlistObj.getDynamicObject("supplier");
		DynamicObject projectObj = purlistObj.getDynamicObject("project");
		DynamicObject packageObj = purlistObj.getDynamicObject("package");
		DynamicObject categoryObj = purlistObj.getDynamicObject("category");
		String key1 = null;
		String key2 = null;
		String key3 = null;
		String key4 = null;
		// The supplier always takes part in the key regardless of the flags; a row without a
		// supplier is grouped under "0".
		if (supplierObj != null) {
			key1 = String.valueOf(SrmCommonUtil.getPkValue(supplierObj));
		} else {
			key1 = "0";
		}
		// Example: isproject true, ispackage false, iscategory true. A row for supplier 11,
		// project 22, package 33 and category 44 gets key "11|22|0|44" and key_group "22|0|44", so
		// all packages of that project and category merge.
		if (projectObj != null && context.isIsproject()) {
			key2 = String.valueOf(SrmCommonUtil.getPkValue(projectObj));
		} else {
			key2 = "0";
		}
		if (packageObj != null && context.isIspackage()) {
			key3 = String.valueOf(SrmCommonUtil.getPkValue(packageObj));
		} else {
			key3 = "0";
		}
		if (categoryObj != null && context.isIscategory()) {
			key4 = String.valueOf(SrmCommonUtil.getPkValue(categoryObj));
		} else {
			key4 = "0";
		}

		// 获取对应金额信息
		Map<String, BigDecimal> amountMap = SrcCalcHelper.getRatioAmount(context, purlistObj);

		// 供应商+项目+分包+标的物拼接key
		String key = key1 + "|" + key2 + "|" + key3 + "|" + key4;
		// 项目+分包+标的物拼接key
		String key_group = key2 + "|" + key3 + "|" + key4;
		Map<String, Object> resultMap = new HashMap<>(4);
		resultMap.put("key", key);
		resultMap.put("key_group", key_group);
		resultMap.put("amount_map", amountMap);
		return resultMap;
	}

	/**
	 * @description 该汇总金额按供应商-项目-分包-标的物维度统计
	 * @param context
	 * @param key
	 * @param amountMap      金额
	 * @param ratioValueMap  供应商维度-汇总金额集合
	 */
	protected void setRatioValueMap(SrcCalcContext context, String key, Map<String, BigDecimal> amountMap,
			Map<String, Map<String, BigDecimal>> ratioValueMap) {

		if (StringUtils.isBlank(key)) {
			return;
		}

		// 获取本体金额
		BigDecimal amount = amountMap.get("amount");
		BigDecimal taxAmount = amountMap.get("taxamount");
		BigDecimal locAmount = amountMap.get("locamount");
		BigDecimal locTaxAmount = amountMap.get("loctaxamount");
		BigDecimal locAmount2 = amountMap.get("locamount2");
		BigDecimal locTaxAmount2 = amountMap.get("loctaxamount2");
		BigDecimal result = amountMap.get("result");

		// 将本体金额累加防止有多行
		Map<String, BigDecimal> tempMap = null;
		if (ratioValueMap != null) {
			tempMap = ratioValueMap.get(key);
		}

		// The first row for a key stores its own values. Each later row adds the stored totals;
		// for example, amounts of 100 and then 50 under one key leave 150.
		if (tempMap == null) {
			tempMap = new HashMap<String, BigDecimal>(16);
		} else {
			amount = amount.add(tempMap.get("amount"));
			taxAmount = taxAmount.add(tempMap.get("taxamount"));
			locAmount = locAmount.add(tempMap.get("locamount"));
			locTaxAmount = locTaxAmount.add(tempMap.get("loctaxamount"));
			locAmount2 = locAmount2.add(tempMap.get("locamount2"));
			locTaxAmount2 = locTaxAmount2.add(tempMap.get("loctaxamount2"));
			result = result.add(tempMap.get("result"));
		}

		tempMap.put("amount", amount);
		tempMap.put("taxamount", taxAmount);
		tempMap.put("locamount", locAmount);
		tempMap.put("loctaxamount", locTaxAmount);
		tempMap.put("locamount2", locAmount2);
		tempMap.put("loctaxamount2", locTaxAmount2);
		tempMap.put("result", result);

		// 将本体金额存到汇总金额集合
		if (ratioValueMap != null) {
			ratioValueMap.put(key, tempMap);
		}
	}

	/**
	 * @description 该汇总金额按项目-分包-标的物维度统计（不区分供应商）
	 * @param context
	 * @param key_group
	 * @param amountMap      金额
	 * @param ratioGValueMap 分组维度-汇总金额集合
	 */
	protected void setRatioGValueMap(SrcCalcContext context, String key_group, Map<String, BigDecimal> amountMap,
			Map<String, Map<String, BigDecimal>> ratioGValueMap) {

		if (StringUtils.isBlank(key_group)) {
			return;
		}

		// 分包/标的物维度-汇总金额-累加
		BigDecimal gAmount = amountMap.get("amount");
		BigDecimal gTaxAmount = amountMap.get("taxamount");
		BigDecimal glocAmount = amountMap.get("locamount");
		BigDecimal glocTaxAmount = amountMap.get("loctaxamount");
		BigDecimal glocAmount2 = amountMap.get("locamount2");
		BigDecimal glocTaxAmount2 = amountMap.get("loctaxamount2");

		Map<String, BigDecimal> gMap = null;
		if (ratioGValueMap != null) {
			gMap = ratioGValueMap.get(key_group);
		}
		if (gMap != null) {
			gAmount = gAmount.add(gMap.get("amount"));
			gTaxAmount = gTaxAmount.add(gMap.get("taxamount"));
			glocAmount = glocAmount.add(gMap.get("locamount"));
			glocTaxAmount = glocTaxAmount.add(gMap.get("loctaxamount"));
			glocAmount2 = glocAmount2.add(gMap.get("locamount2"));
			glocTaxAmount2 = glocTaxAmount2.add(gMap.get("loctaxamount2"));
		} else {
			// 新增本体金额
			gMap = new HashMap<String, BigDecimal>(16);
		}
		gMap.put("amount", gAmount);
		gMap.put("taxamount", gTaxAmount);
		gMap.put("locamount", glocAmount);
		gMap.put("loctaxamount", glocTaxAmount);
		gMap.put("locamount2", glocAmount2);
		gMap.put("loctaxamount2", glocTaxAmount2);
		if (ratioGValueMap != null) {
			ratioGValueMap.put(key_group, gMap);
		}
	}

}
