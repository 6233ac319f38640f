/*
 * Builds the supplier ranking from stored bid-assessment results instead of amounts. calcRankMap
 * loads the assessment rows with a positive rank and keeps one row per supplier, or per package
 * and supplier. It writes the rank, the amount and a validity flag into a map and stores it with
 * setParamMap2. The keys use the same format as the amount-based variant.
 */
package kd.scm.src.common.recommend;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * 推荐供应商（根据评标计算）
 */
public class SrcRecommendSupplierCalcByScheme implements ISrcRecommendSupplier {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		calcRankMap(context);
	}
	
	protected void calcRankMap(ExtPluginContext context) {
		DynamicObject projectF7 = context.getProjectObj().getDynamicObject("projectf7");
		String manageType = projectF7.getString("managetype");
		int selectNum = projectF7.getInt("biderqty")>0?projectF7.getInt("biderqty"):9999;//推荐个数
		QFilter qFilter = new QFilter("billid", QCP.equals, context.getProjectId());
		qFilter.and("rank", QCP.large_than, 0);
		// Sorting by rank within each package and supplier puts the best rank first in every
		// group, and the grouping below keeps that row.
		String orderBy = "package,supplier,rank";
		DynamicObjectCollection rows = QueryServiceHelper.query(
				"src_bidassess_biz", "package.id,suppliertype,supplier.id,bizamount,rank", qFilter.toArray(), orderBy);
		if(rows.size() == 0) {
			context.setMessage(ResManager.loadKDString("没有符合条件的评标结果，可能是供应商未报价。",
					"SrcRecommendSupplierCalcByScheme_0", "scm-src-common", new Object[0]));
			context.setSucced(false);
			return;
		}
		Map<String, DynamicObject> groupMap = null;
		// 每个分组只取排序后的第一条记录
		if("2".equals(manageType)) {//按包件
			groupMap = rows.stream().collect(Collectors.groupingBy(e -> {
				return String.valueOf(e.getLong("package.id")) + '_' + String.valueOf(e.getLong("supplier.id"));
			}, Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
		}
		else {//不按包件
			groupMap = rows.stream().collect(Collectors.groupingBy(e -> String.valueOf(e.getLong("supplier.id")), 
					Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
		}
		Map<String, Map<String, Object>> rankMap = new HashMap<>(groupMap.size());
		for(Map.Entry<String, DynamicObject> entry : groupMap.entrySet()) {
			Map<String, Object> valueMap = new HashMap<>(2);
			valueMap.put("rank", entry.getValue().getInt("rank"));
			valueMap.put("value", entry.getValue().getBigDecimal("bizamount"));
			// With a bidder quantity of 3, rank 2 is marked "1" and rank 4 is marked "0"; with no
			// quantity set, the limit is 9999.
			if(entry.getValue().getInt("rank")<=selectNum) {
				valueMap.put("isvalid", "1");
			}
			else {
				valueMap.put("isvalid", "0");
			}
			rankMap.put(entry.getKey(), valueMap);
		}
		context.setParamMap2(rankMap);
	}
}
