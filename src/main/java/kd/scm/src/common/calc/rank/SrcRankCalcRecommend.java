/*
 * Ranks the assessment rows of the current group key and gives each a recommendation result. The
 * rows are sorted randomly or by value and time. Rows whose supplier is blocked, fails the tender
 * check or fails qualification get rank 0 with a fixed result, and rows excluded for absent
 * experts get a configured result. The remaining rows take consecutive ranks that are compared
 * with per-key win, candidate and substitute quotas. Each call appends its rows and manual scores
 * to the context's accumulated lists and clears the per-group ones, so it is meant to run once per
 * group key.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ResultStatusEnums;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.calc.SrcCalcHelper;

/**
 * 汇总方式插件(计算排名按中选条件要求推荐)
 * 
 *
 */
public class SrcRankCalcRecommend implements ISrcRankCoreCalc {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcCalcContext context) {
		rankAndRecommend(context);
	}

	/**
	 * Runs once per group key. The rank counter and the cached absent-expert result are local, so
	 * numbering restarts at 1 for every group.
	 */
	protected void rankAndRecommend(SrcCalcContext context) {
		// 计算排名
		DynamicObject[] assessArray = null;
		// Rank calc type "4" takes its order from SrcCalcHelper.sortByRandom; every other type
		// uses sortByValueAndTime.
		if ("4".equals(context.getRankCalcType())) {
			assessArray = SrcCalcHelper.sortByRandom(context);
		} else {
			assessArray = SrcCalcHelper.sortByValueAndTime(context);
		}
		// 辅助确定排名序号
		for (int i = 0; i < assessArray.length; i++) {
			// fseq records the sorted position for every row, including rows that later get rank
			// 0, so it can differ from rank.
			assessArray[i].set("fseq", i + 1);
		}
		// 排名
		int rank = 1;
		// 未参与专家项的中选结果
		String presentResult = null;
		// Results are assigned only when some row has a positive sumscore, or when the order is
		// random. If all scores are zero under a value sort, rows keep fseq but get no rank or
		// result here.
		if (Arrays.asList(assessArray).stream()
				.anyMatch(e -> e.getBigDecimal("sumscore").compareTo(BigDecimal.ZERO) > 0)
				|| "4".equals(context.getRankCalcType())) {
			Map<String, Integer> supQtyMap;
			Set<Long> supplierSet;
			String pkg_supKey;
			Set<Long> noPassSupplierSet;
			// 开始排名(或筛选中选)
			for (DynamicObject assessObj : assessArray) {
				// 获取中选数量map
				supQtyMap = this.getSupplierQty(context, assessObj);
				// 存在禁止成交供应商数据
				if (null != (supplierSet = this.getCurrSupplierSet(context, context.getIsOverThresholdMap()))
						&& supplierSet.size() > 0 && supplierSet.contains(assessObj.getLong("supplier_id"))) {
					// Excluded rows are set to rank 0 and do not advance the rank counter, so the
					// next eligible row still gets the next free number.
					assessObj.set("rank", 0);
					assessObj.set("result", ResultStatusEnums.NOTRECOMMEND.getValue());
				} else {
					// 存在投标校验设置
					if (context.getTenderSupplierSet().size() > 0) {
						// The key must match the format of the entries in the tender supplier set:
						// "packageId_supplierId" when both manage type and sum type are "2",
						// otherwise just the supplier id.
						pkg_supKey = null;
						// 按包采购，按包汇总
						if ("2".equals(context.getManageType()) && "2".equals(context.getSumType())) {
							pkg_supKey = String.valueOf(assessObj.getLong("package_id")) + '_'
									+ String.valueOf(assessObj.getLong("supplier_id"));
						} else {
							pkg_supKey = String.valueOf(String.valueOf(assessObj.getLong("supplier_id")));
						}
						// 投标校验不通过
						if (!context.getTenderSupplierSet().contains(pkg_supKey)) {
							assessObj.set("rank", 0);
							assessObj.set("result", ResultStatusEnums.NOTRECOMMEND.getValue());
							continue;
						}
					}
					// 存在不符合资格供应商
					if (null != (noPassSupplierSet = this.getCurrSupplierSet(context, context.getNoPassSupplierMap()))
							&& noPassSupplierSet.size() > 0
							&& noPassSupplierSet.contains(assessObj.getLong("supplier_id"))) {
						assessObj.set("rank", 0);
						assessObj.set("result", ResultStatusEnums.NOPASSAPTITUDE.getValue());
					} else {
						// 未参与专家排除处理
						boolean isPresent = "0".equals(context.getPresentRankType())&&context.getSumType().equals("3") && context.getPresentSet().contains(assessObj.getLong("purlist_id"));
						// Only applies when present rank type is "0", sum type is "3" and the
						// row's purlist is in the present set.
						if (isPresent) {
							// The configured result is read once per call and reused for every
							// later absent-expert row. A configured "0" is stored as an empty
							// result.
							if (null == presentResult) {
								long sourceFlowId = SrmCommonUtil.getPkValue(context.getProjectObj().getDynamicObject("srctype"));
								presentResult = PdsCommonUtils.object2String(
										ExtParameterUtils.getExtParameterValueById(
												"pds_flowconfig", sourceFlowId,
												"presentRankType2", "", SrmCommonUtil.getPkValue(context.getProjectObj())),
										"");
								if("0".equals(presentResult)){
									presentResult = "";		
								}
								
							}
							assessObj.set("rank", 0);
							assessObj.set("result", presentResult);
						} else {
							// 按排名依次判定为获选、候选、替补，其余为落选
							if (rank <= supQtyMap.get("winerqty")) {
								assessObj.set("result", ResultStatusEnums.WIN.getValue());
							} else if (rank <= supQtyMap.get("winerqty")
									+ supQtyMap.get("alterqty")) {
								assessObj.set("result", ResultStatusEnums.CANDIDATE.getValue());
							} else if (rank <= supQtyMap.get("winerqty")
									+ supQtyMap.get("alterqty")
									+ supQtyMap.get("trainqty")) {
								assessObj.set("result", ResultStatusEnums.TRAIN.getValue());
							} else {
								assessObj.set("result", ResultStatusEnums.LOSE.getValue());
							}
							assessObj.set("rank", rank);
							rank++;
						}
					}
				}
			};
		}
		// 累计保存排名结果
		if (context.getAllAssessList() == null) {
			// Arrays.asList gives a fixed-size list, so later calls copy it into an ArrayList
			// before appending this group's rows.
			context.setAllAssessList(Arrays.asList(assessArray));
		} else {
			List<DynamicObject> tempList = new ArrayList<>(context.getAllAssessList());
			tempList.addAll(Arrays.asList(assessArray));
			context.setAllAssessList(tempList);
		}
		// 清空assessArray
		context.setAssessArray(null);
		// 临时保存人工评分
		DynamicObject[] manualScoreArray = context.getManualScoreList().toArray(new DynamicObject[0]);
		// Manual scores are accumulated the same way, so SrcRankDelOldData can see every group's
		// manual scores after the loop.
		if (context.getAllManualScoreList() == null) {
			context.setAllManualScoreList(Arrays.asList(manualScoreArray));
		} else {
			List<DynamicObject> tempList = new ArrayList<>(context.getAllManualScoreList());
			tempList.addAll(Arrays.asList(manualScoreArray));
			context.setAllManualScoreList(tempList);
		}
		// 清空人工评分集合
		context.setManualScoreList(null);
	}

	/**
	 * Returns null when the map is empty or has no entry for the current group key; callers treat
	 * null as "no suppliers to exclude".
	 */
	protected Set<Long> getCurrSupplierSet(SrcCalcContext context, Map<String, Set<Long>> supplierMap) {
		if (CollectionUtils.isEmpty(supplierMap)) {
			return null;
		}
		Set<String> keySet = supplierMap.keySet();
		if (CollectionUtils.isEmpty(keySet)) {
			return null;
		}

		// 找到按什么单据类型汇总排名的，获取供应商集合
		String key = getCurrGKey(context);
		if (keySet.contains(key)) {
			return supplierMap.get(key);
		} else {
			return null;
		}
	}

	/**
	 * For sum type "3" the last '|' segment is dropped, e.g. "101|202|303" becomes "101|202". This
	 * requires the current key to contain '|'. Other sum types use the key unchanged.
	 */
	protected String getCurrGKey(SrcCalcContext context) {
		switch (context.getSumType()) {
		case "1":
			return context.getCurrGKey();
		case "2":
			return context.getCurrGKey();
		case "3":
			int index = context.getCurrGKey().lastIndexOf('|');
			return context.getCurrGKey().substring(0, index);
		default:
			return context.getCurrGKey();
		}
	}

	/**
	 * 获取该供应商中选数量
	 * 
	 * @param context
	 * @param assessObj
	 * @return map<"winerqty":获选数量,"alterqty":候选数量,"trainqty":替补数量>
	 */
	private Map<String, Integer> getSupplierQty(SrcCalcContext context, DynamicObject assessObj) {
		// The quota key depends on the ratio key field: "project" uses billid, and any other field
		// uses "<field>_id". For "purlist" with a non-empty entry map, the entry id is replaced by
		// its mapped purlist id.
		long keyId = 0;
		if (context.getRatioKeyField().equals("project")) {
			keyId = assessObj.getLong("billid");
		} else {
			keyId = assessObj.getLong(context.getRatioKeyField() + "_id");
		}
		if (context.getRatioKeyField().equals("purlist") && null !=
				context.getEntryid_PurlistidMap() && context.getEntryid_PurlistidMap().size() > 0) {
				keyId = context.getEntryid_PurlistidMap().get(keyId);
		}
		int winerQty = this.getSupplierQty(context.getWinerQtyMap(), keyId, context.getWinerQty());
		int alterQty = this.getSupplierQty(context.getAlterQtyMap(), keyId, context.getAlterQty());
		int trainQty = this.getSupplierQty(context.getTrainQtyMap(), keyId, context.getTrainQty());
		final int _size = 3;
		Map<String, Integer> supQtyMap = new HashMap<>(_size);
		supQtyMap.put("winerqty", winerQty);
		supQtyMap.put("alterqty", alterQty);
		supQtyMap.put("trainqty", trainQty);
		return supQtyMap;
	}

	/**
	 * 获取中选数量(优先获取单独指定ID的,再是默认的)
	 * 
	 * @param qtyMap
	 * @param keyId
	 * @param defalutValue
	 * @return
	 */
	private int getSupplierQty(Map<Long, Integer> qtyMap, long keyId, int defalutValue) {
		// A per-key quota overrides the default only when the map is non-empty, keyId is non-zero
		// and the mapped value is non-null and non-zero. A configured 0 therefore falls back to
		// the default.
		if (null != qtyMap && qtyMap.size() != 0 && keyId != 0) {
			if (null != qtyMap.get(keyId) && qtyMap.get(keyId) != 0) {
				return qtyMap.get(keyId);
			} else {
				return defalutValue;
			}
		} else {
			return defalutValue;
		}
	}
}
