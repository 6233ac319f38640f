/*
 * Ranks a project's suppliers by their quoted amounts and passes the ranking on through the
 * context. calcRankMap reads the project's tax, manage and rank settings and queries the
 * qualifying purchase-list rows. It groups them per supplier or per package and supplier, and lets
 * PdsCalculateUtils build rank entries for each group. The result is keyed "supplierId" or
 * "packageId_supplierId" and stored with setParamMap2, where SrcRecommendSupplierRank reads it
 * using the same key format.
 */
package kd.scm.src.common.recommend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsCalculateUtils;

/**
 * 推荐供应商（根据金额计算）
 */
public class SrcRecommendSupplierCalcByAmount implements ISrcRecommendSupplier {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		calcRankMap(context);
	}
	
	protected void calcRankMap(ExtPluginContext context) {
		DynamicObject projectF7 = context.getProjectObj().getDynamicObject("projectf7");
		String manageType = projectF7.getString("managetype");
		String taxType = projectF7.getString("taxtype");
		// Tax type "2" ranks on the amount without tax; any other value ranks on the tax-inclusive
		// amount.
		String valueField = "2".equals(taxType) ? "locamount" : "loctaxamount";
		DynamicObject ruleObj = QueryServiceHelper.queryOne("src_project_rule", "scheme.ranktype", 
				new QFilter[] {new QFilter("id", QCP.equals, (context.getProjectId()))});
		// The rule is matched on the project id, and the scheme's rank type becomes a flag below
		// that is true only for "2".
		String rankType = ruleObj.getString("scheme.ranktype");
		// A bidder quantity of 3 gives 3; zero or a negative quantity gives 9999, which in effect
		// sets no limit.
		int selectNum = projectF7.getInt("biderqty")>0?projectF7.getInt("biderqty"):9999;//推荐个数
		QFilter qFilter = new QFilter("project", QCP.equals, context.getProjectId());
		qFilter.and("isdiscarded", QCP.equals, "0");//包件非弃标
		qFilter.and("supplier", QCP.large_than, 0);//供应商
		qFilter.and(new QFilter("entrystatus", QCP.equals, "B").or("entrystatus", QCP.equals, "C"));//已报价，已选定供应商
		// A row must carry a positive amount in at least one of the two amount columns.
		qFilter.and(new QFilter("locamount", QCP.large_than, 0).or("loctaxamount", QCP.large_than, 0));
		DynamicObjectCollection rows = QueryServiceHelper.query(
				"src_purlistf7", "package.id,suppliertype,supplier.id,locamount,loctaxamount", qFilter.toArray());
		// An empty result fails the step with a message and leaves the param map unset.
		if(rows.size() == 0) {
			context.setMessage(ResManager.loadKDString("没有符合条件的采购清单，可能是供应商未报价。",
					"SrcRecommendSupplierCalcByAmount_0", "scm-src-common", new Object[0]));
			context.setSucced(false);
			return;
		}
		Map<String, Map<String, Object>> rankMap = new HashMap<>();
		if("2".equals(manageType)) {//按包件
			Map<String, List<DynamicObject>> pacakgeMap = rows.stream().collect(Collectors.groupingBy(e -> {return String.valueOf(e.getLong("package.id"));}));
			// Each package is ranked on its own, so ranks restart in every package; all results
			// fit in one map because each key contains the package id.
			for(Map.Entry<String, List<DynamicObject>> entry : pacakgeMap.entrySet()) {
				Map<String, List<DynamicObject>> groupMap = entry.getValue().stream().collect(Collectors.groupingBy(e -> {
					return String.valueOf(e.getLong("package.id")) + '_' + String.valueOf(e.getLong("supplier.id"));
				}));
				Map<String, Map<String, Object>> rankMapTemp = PdsCalculateUtils.getRankMapFromGroupMap(groupMap, valueField, "2".equals(rankType), selectNum);
				rankMap.putAll(rankMapTemp);
			}
		}
		else {//不按包件
			// Without package management, all rows of a supplier form one group and one ranking
			// covers every supplier.
			Map<String, List<DynamicObject>> groupMap = rows.stream().collect(Collectors.groupingBy(e -> String.valueOf(e.getLong("supplier.id"))));
			Map<String, Map<String, Object>> rankMapTemp = PdsCalculateUtils.getRankMapFromGroupMap(groupMap, valueField, "2".equals(rankType), selectNum);
			rankMap.putAll(rankMapTemp);
		}
		context.setParamMap2(rankMap);
	}
}
