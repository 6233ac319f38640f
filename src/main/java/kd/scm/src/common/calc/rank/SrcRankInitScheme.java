/*
 * Loads the scoring scheme (src_pattern) for the context's package scheme id and copies its
 * scoring settings onto the context, using defaults for blank or zero values. It returns early
 * when the id is 0 or no scheme is found, and then none of these settings are set. The
 * "isbydecision" flag is put into the shared global custom map. setTenderSupplierSet runs last
 * because its key format depends on the sum type that setSumType sets earlier.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * 初始化方案参数
 */
public class SrcRankInitScheme implements ISrcRankInit
{
	@Override
	public void process(SrcCalcContext context ) {

		
		long schemeId = context.getPkgSchemeId();//不参与计算的可略过
		// A scheme id of 0 means this package takes no part in the calculation.
		if(schemeId==0){
			return;
		}
		
		DynamicObject schemeObj = BusinessDataServiceHelper.loadSingle(context.getPkgSchemeId(), "src_pattern");
		if(schemeObj == null) {
			return ;
		}
		
		context.setSchemeObj(schemeObj);
		
		// The flag goes into the global custom map, where it stays visible across the whole
		// calculation.
		context.getGlobalContext().getCustomMap().put("isbydecision", schemeObj.getBoolean("isbydecision"));
		
		setScoreFormula(context,schemeObj);
		setSumType(context, schemeObj);
		setRankType(context, schemeObj);
		setBaseScore(context, schemeObj);
		setValueField(context, schemeObj);
		setAvgType(context, schemeObj);
		setRatioAndWright(context, schemeObj);
		setTenderSupplierSet(context);
	}

		
	/**
	 * 取计算公式
	 * @param context
	 */
	protected void setScoreFormula(SrcCalcContext context, DynamicObject schemeObj) {
		if(Objects.nonNull(schemeObj)){
			//设置公式
			String scoreFormula = schemeObj.getString("scoreformula");
			// A blank formula defaults to "1", and a scorepara of 0 defaults to 1.
			if (null == scoreFormula || scoreFormula.trim().length() == 0) {
				scoreFormula = "1";
			}
			context.setScoreFormula(scoreFormula);
			
			BigDecimal scorePara = schemeObj.getBigDecimal("scorepara");
			if (scorePara.compareTo(BigDecimal.ZERO) == 0) {
				scorePara =BigDecimal.ONE;
			}
			context.setScorePara(scorePara);
		}	
	}
	
	/**
	 * 设置评分规则中的汇总方式
	 * @param context
	 * @param schemeObj
	 */
	protected void setSumType(SrcCalcContext context, DynamicObject schemeObj) {
		String sumType = null;
		if(schemeObj != null) {
			sumType = schemeObj.getString("sumtype");
		}
		// A blank sum type defaults to "1"; the rank type and average type below follow the same
		// rule.
		if(sumType == null || "".equals(sumType.trim())) {
			sumType = "1";
		}
		context.setSumType(sumType);;
	}
	
	/**
	 * 设置评分规则中的排序方式
	 * @param context
	 * @param schemeObj
	 */
	protected void setRankType(SrcCalcContext context, DynamicObject schemeObj) {
		String rankType = null;
		if(schemeObj != null) {
			rankType = schemeObj.getString("ranktype");
		}
		if(rankType == null || "".equals(rankType.trim())) {
			rankType = "1";
		}
		context.setRankCalcType(rankType);
	}
	
	/**
	 * 设置评分规则中的基准分
	 * @param context
	 * @param schemeObj
	 */
	protected void setBaseScore(SrcCalcContext context, DynamicObject schemeObj) {
		BigDecimal baseScore = BigDecimal.ZERO;
		if(schemeObj != null) {
			baseScore = schemeObj.getBigDecimal("basescore");
		}
		// A base score of zero or less defaults to 100.
		if (baseScore.compareTo(BigDecimal.ZERO) <= 0) {
			baseScore = BigDecimal.TEN.multiply(BigDecimal.TEN);
		}
		context.setBaseScore(baseScore);
	}

	
	/**
	 * 设置评分规则的排序计算字段
	 * @param context
	 * @param schemeObj
	 */
	protected void setValueField(SrcCalcContext context, DynamicObject schemeObj) {
		String valueField = null;
		if(schemeObj != null) {
			valueField = schemeObj.getString("valuefield");
			// The islargezero flag is read only when a scheme exists; otherwise it is left
			// unchanged.
			context.setLargeZero(schemeObj.getBoolean("islargezero"));
		}
		if(valueField == null || "".equals(valueField.trim())) {
			// With no value field configured, ranking uses "amount".
			valueField = "amount";
		}
		context.setValueField(valueField);
	}
	
	/**
	 * 设置评分规则中的平均算法
	 * @param context
	 * @param schemeObj
	 */
	protected void setAvgType(SrcCalcContext context, DynamicObject schemeObj) {
		String avgType = null;
		if(schemeObj != null) {
			avgType = schemeObj.getString("avgtype");
		}
		if(avgType == null || "".equals(avgType.trim())) {
			avgType = "1";
		}
		context.setAvgType(avgType);
	}

	
	/**
	 * 汇总方式等于价格平均时，分子分母的取值
	 * @param context
	 * @param schemeObj
	 */
	protected void setRatioAndWright(SrcCalcContext context, DynamicObject schemeObj) {
		
		Map<String, BigDecimal> ratioMap = new HashMap<String, BigDecimal>(16);
		Map<String, BigDecimal> weightMap = new HashMap<String, BigDecimal>(16);
		
		if(Objects.nonNull(schemeObj)){
			DynamicObjectCollection rows = schemeObj.getDynamicObjectCollection("entryentity");
			
			for (DynamicObject row : rows) {
				long packageId = row.getLong("package.id");
				long purlistId = row.getLong("purlist.id");
				// 分子 
				BigDecimal ratio = row.getBigDecimal("ratio");
				// A ratio of 0 is replaced by 1.
				if (ratio.compareTo(BigDecimal.ZERO) == 0) {
					ratio = BigDecimal.ONE;
				}
				// 分母 
				BigDecimal weight = row.getBigDecimal("weight");
				// A weight entered as a percent becomes a fraction, e.g. 50 becomes 0.5, and a
				// weight of 0 is taken as 1.
				if (weight.compareTo(BigDecimal.ZERO) == 0) {
					weight = BigDecimal.ONE;
				}
				else {
					weight = weight.divide(BigDecimal.TEN).divide(BigDecimal.TEN);
				}
				
				// Package ids and list ids share the same two maps as plain id strings; a row that
				// has both ids is stored under both keys, and a later row with the same id
				// overwrites an earlier one.
				if (packageId > 0 ) {
					ratioMap.put(String.valueOf(packageId), ratio);
					weightMap.put(String.valueOf(packageId), weight);
				}
				if (purlistId > 0 ) {
					ratioMap.put(String.valueOf(purlistId), ratio);
					weightMap.put(String.valueOf(purlistId), weight);
				}

			}
		}
		
		context.setRatioMap(ratioMap);
		context.setWeightMap(weightMap);
	}
	
	
	/** 取评审供应商数据 
	 * @param context
	 */
	protected void setTenderSupplierSet(SrcCalcContext context) {
		QFilter supFilter = new QFilter("billid", "=", context.getBillId());
		DynamicObjectCollection rows = QueryServiceHelper.query("src_bidopensupplier", "package.id,supplier.id", supFilter.toArray());
		// With no bid-opening suppliers, the tender supplier set is left unset rather than set to
		// an empty set.
		if(rows.size() == 0) {
			return;
		}
		
		Set<String> tenderSupplierSet = null;
		// When both the manage type and the sum type are "2", suppliers are keyed per package as
		// "packageId_supplierId", e.g. 5_88; otherwise the key is the supplier id alone.
		if("2".equals(context.getManageType()) && "2".equals(context.getSumType())) {
			tenderSupplierSet = rows.stream().map(e->String.valueOf(e.getLong("package.id")) + '_' + String.valueOf(e.getLong("supplier.id"))).collect(Collectors.toSet());
		} else {
			tenderSupplierSet = rows.stream().map(e->String.valueOf(e.getLong("supplier.id"))).collect(Collectors.toSet());
		}
		
		context.setTenderSupplierSet(tenderSupplierSet);
	}
}
