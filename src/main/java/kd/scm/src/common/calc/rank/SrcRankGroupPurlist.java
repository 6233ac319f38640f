/*
 * Groups sourcing price-list rows into ranking buckets and adds up per-bucket totals on the shared
 * SrcCalcContext. For each row, groupPurlistForRank builds supplier, package and list keys. It
 * scales the row value with calcBizAmount and picks a bucket key with setRankGKeySet according to
 * the context's sum type. addAmountAndRowsByKey then adds amount, base limit, row count and
 * quantity into four context maps. Those maps are created only when absent and are added to
 * otherwise, so reusing the context without clearing them carries earlier totals forward. Rows
 * flagged as present are collected into a set that replaces the context's present set at the end.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.calc.SrcCalcHelper;

public class SrcRankGroupPurlist implements ISrcRankProcess {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcCalcContext context) {
		groupPurlistForRank(context);
	}

	protected void groupPurlistForRank(SrcCalcContext context) {
		// With no price-list rows the method returns before setPresentSet, so the context keeps
		// whatever present set it already had.
		if(context.getPurlistObjs() == null){
			return;
		}

		Set<Long> presentSet = new HashSet<Long>();
		for(DynamicObject purlistObj: context.getPurlistObjs()){
			DynamicObject supplierObj = purlistObj.getDynamicObject("supplier");
			DynamicObject packageObj = purlistObj.getDynamicObject("package");
			DynamicObject listObj = purlistObj.getDynamicObject("purlist");

			String key1 = null;
			String key2 = null;
			String key3 = null;
			String entryId = String.valueOf(purlistObj.getPkValue());
			// A row without a supplier is grouped under supplier key "0" instead of being dropped;
			// with sum type "1" it adds to bucket "0".
			if(supplierObj != null){
				key1 = String.valueOf(SrmCommonUtil.getPkValue(supplierObj));
			}else {
				key1 = "0";
			}
			// Package and list keys stay null when missing, and setRankGKeySet then returns null
			// for sum types "2" and "3", so such a row adds nothing to the rank maps.
			if(packageObj != null){
				key2 = String.valueOf(SrmCommonUtil.getPkValue(packageObj));
			}

			if(listObj != null){
				key3 = String.valueOf(SrmCommonUtil.getPkValue(listObj));
			}

			BigDecimal bizAmount = SrcCalcHelper.getBizAmount(context.getValueField(), purlistObj);
			// The amount adjusted by the package and list ratios and weights goes into the rank maps.
			bizAmount = calcBizAmount(context, key1, key2, key3,bizAmount,purlistObj.getInt("price_uom"));

			String key = setRankGKeySet(context, key1, key2, key3, entryId);

			// Chooses the base limit to add up: tax type "2" uses the untaxed columns and other
			// tax types the taxed ones, while decision type "2" takes the amount limit instead of
			// the price limit; for example tax type "1" with decision type "2" reads maxtaxamount.
			if("2".equals(context.getProjectObj().getString("taxtype"))){
				if("2".equals(context.getProjectObj().getString("decisiontype"))){
					addAmountAndRowsByKey(context,key,bizAmount,purlistObj.getBigDecimal("qty"),purlistObj.getBigDecimal("maxamount"));
				} else{
					addAmountAndRowsByKey(context,key,bizAmount,purlistObj.getBigDecimal("qty"),purlistObj.getBigDecimal("maxprice"));
				}
			} else{
				if("2".equals(context.getProjectObj().getString("decisiontype"))){
					addAmountAndRowsByKey(context,key,bizAmount,purlistObj.getBigDecimal("qty"),purlistObj.getBigDecimal("maxtaxamount"));
				} else{
					addAmountAndRowsByKey(context,key,bizAmount,purlistObj.getBigDecimal("qty"),purlistObj.getBigDecimal("maxtaxprice"));
				}
			}
			// Present rows are recorded by primary key unless the present rank type is "2".
			if(!"2".equals(context.getPresentRankType()) && purlistObj.getBoolean("ispresent")){
				presentSet.add(SrmCommonUtil.getPkValue(purlistObj));
			}
		}
		context.setPresentSet(presentSet);
	}

	/**
	 * Returns the amount multiplied by the package and list ratios and weights.
	 */
	protected BigDecimal calcBizAmount(SrcCalcContext context, String key1, String key2, String key3, BigDecimal bizAmount,int price_uom) {
		// Each factor is applied only when its map holds a strictly positive value for the key, so
		// a missing, zero or negative entry leaves the amount unchanged. Package and list ids are
		// both looked up in the same ratio map and the same weight map. Example: 100 with package
		// ratio 0.5, no list ratio and package weight 2 gives 100.
		BigDecimal ratio = BigDecimal.ONE;

		if(key2 != null && context.getRatioMap()!= null &&
				context.getRatioMap().get(key2) != null &&
				context.getRatioMap().get(key2).compareTo(BigDecimal.ZERO)>0){
			ratio = context.getRatioMap().get(key2);
			bizAmount = bizAmount.multiply(ratio);
		}

		ratio = BigDecimal.ONE;
		if(key3 != null && context.getRatioMap()!= null &&
				context.getRatioMap().get(key3) != null &&
				context.getRatioMap().get(key3).compareTo(BigDecimal.ZERO)>0){
			ratio = context.getRatioMap().get(key3);
			bizAmount = bizAmount.multiply(ratio);
		}

		BigDecimal weight = BigDecimal.ONE;
		if(key2 != null && context.getWeightMap()!= null &&
				context.getWeightMap().get(key2) != null &&
				context.getWeightMap().get(key2).compareTo(BigDecimal.ZERO)>0){
			weight = context.getWeightMap().get(key2);
			bizAmount = bizAmount.multiply(weight);
		}
		weight = BigDecimal.ONE;
		if(key3 != null && context.getWeightMap()!= null &&
				context.getWeightMap().get(key3) != null &&
				context.getWeightMap().get(key3).compareTo(BigDecimal.ZERO)>0){
			weight = context.getWeightMap().get(key3);
			bizAmount = bizAmount.multiply(weight);
		}


		// For average types "2" and "3" on the unit-price value fields, the amount is divided by a
		// positive price_uom, rounded half-even to 6 places: 100 with price_uom 3 becomes
		// 33.333333. When price_uom is 0 or less, no division is done.
		if((context.getAvgType().equals("3") || context.getAvgType().equals("2")) &&
				(context.getValueField().equals("locprice") || context.getValueField().equals("loctaxprice")) && price_uom > 0) {
			bizAmount = bizAmount.divide(BigDecimal.valueOf(price_uom), 6, BigDecimal.ROUND_HALF_EVEN);
		}
		return bizAmount;
	}

	protected String setRankGKeySet(SrcCalcContext context, String key1, String key2, String key3, String entryId) {
		// The group-key set is created here when absent, so it builds up across all rows.
		if(context.getRankGKeySet() == null){
			context.setRankGKeySet(new HashSet<>());
		}

		String key = null;

		// The sum type sets the bucket size. "1" and any unknown type group by supplier only, "2"
		// by supplier and package, and "3" gives one bucket per row within package and list. The
		// group-key set records the bill id plus the same package and list parts without the
		// supplier, so it names the ranking groups while the returned key names one competitor
		// inside a group. Example: supplier 7, package 3, sum type "2" gives key "7|3" and group
		// "billId|3".
		switch (context.getSumType()) {
			case "1":
				if(key1 != null){
					key = key1;
					context.getRankGKeySet().add(String.valueOf(context.getBillId()));
				}
				break;
			case "2":
				if(key1 != null && key2 != null){
					key = key1 +"|"+key2;
					context.getRankGKeySet().add(String.valueOf(context.getBillId())+"|"+key2);
				}
				break;
			case "3":
				if(key1 != null && key2 != null && key3 !=null){
					// The entry id is joined to the supplier with "_", so two rows of the same
					// supplier, package and list still get separate buckets.
					key = key1 +"_"+entryId+"|"+key2+"|"+key3;
					context.getRankGKeySet().add(String.valueOf(context.getBillId())+"|"+key2+"|"+key3);
				}
				break;
			default:
				if(key1 != null){
					key = key1;
					context.getRankGKeySet().add(String.valueOf(context.getBillId()));
				}
		}
		return key;
	}

	protected void addAmountAndRowsByKey(SrcCalcContext context, String key, BigDecimal bizAmount, BigDecimal qty, BigDecimal basePrice) {
		// A null key means the row fell into no group, and it is left out of all four maps.
		if(key == null) {
			return;
		}
		// The first row for a key stores its values as they are, and later rows add to the stored
		// total, with a missing total treated as zero. Example: two rows with amounts 100 and 50
		// under key "7|3" leave 150 in the value map and 2 in the count map.
		if(context.getRankValueMap() == null){
			Map<String, BigDecimal> rankValueMap = new HashMap<>(16);
			rankValueMap.put(key, bizAmount);
			context.setRankValueMap(rankValueMap);
		} else{
			BigDecimal amount = (context.getRankValueMap().get(key) == null? BigDecimal.ZERO:context.getRankValueMap().get(key));
			context.getRankValueMap().put(key, bizAmount.add(amount));
		}

		if(context.getRankBaseMap() == null){
			Map<String, BigDecimal> rankBaseMap = new HashMap<>(16);
			rankBaseMap.put(key, basePrice);
			context.setRankBaseMap(rankBaseMap);
		} else{
			BigDecimal baseValue = (context.getRankBaseMap().get(key) == null? BigDecimal.ZERO:context.getRankBaseMap().get(key));
			context.getRankBaseMap().put(key, baseValue.add(basePrice));
		}

		if(context.getRankCountMap() == null){
			Map<String, Integer> rankCountMap = new HashMap<>(16);
			rankCountMap.put(key, 1);
			context.setRankCountMap(rankCountMap);
		} else{
			int count = (context.getRankCountMap().get(key) == null? 0:context.getRankCountMap().get(key));
			context.getRankCountMap().put(key, count+1);
		}

		if(context.getRankQtyMap() == null){
			Map<String, BigDecimal> rankQtyMap = new HashMap<>(16);
			rankQtyMap.put(key, qty);
			context.setRankQtyMap(rankQtyMap);
		} else{
			BigDecimal quantity = (context.getRankQtyMap().get(key) == null? BigDecimal.ZERO:context.getRankQtyMap().get(key));
			context.getRankQtyMap().put(key, qty.add(quantity));
		}
	}
}
