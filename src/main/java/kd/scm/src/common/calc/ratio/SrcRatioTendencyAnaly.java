/*
 * Process stage that rebuilds the bill's src_quotetendency rows from its quote rows in
 * src_purlistf7. It writes one row per supplier, package and purchase list line for each round
 * from 1 up to the highest round, capped at 30. When a line has no quote in a round, its latest
 * earlier quote is used. Old tendency rows are deleted only when quote rows exist. New rows copy
 * every field of the chosen quote except seq, with turns set to the round being filled.
 */
package kd.scm.src.common.calc.ratio;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * @description 报价倾向性分析数据获取
 */
public class SrcRatioTendencyAnaly implements ISrcRatioProcess {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcCalcContext context) {

		QFilter qFilter = new QFilter("project", "=", context.getBillId());
		qFilter.and("isdiscarded", "=", "0");
		// Only non-discarded rows with entry status C or D are taken.
		qFilter.and(new QFilter("entrystatus", "=", "C")
				.or("entrystatus", "=", "D"));
		String selectFields = DynamicObjectUtil.getSelectfields("src_purlistf7", true);
		// Sorting turns in descending order within each supplier, package and line puts the latest
		// round first in each group list below, which the fallback search relies on.
		String orderBy = "supplier" + "," + "package" + "," + "purlist"
				+ "," + "turns" + " desc";
		DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", selectFields,
				qFilter.toArray(), orderBy);

		// Returning here leaves existing tendency rows untouched when the bill has no quotes.
		if (rows.size() == 0) {
			return;
		}

		DeleteServiceHelper.delete("src_quotetendency",
				new QFilter[] { new QFilter("project", "=", context.getBillId()) });

		// 获取最大轮次
		DynamicObject turnsObj = rows.stream()
				.max((e1, e2) -> e1.getInt("turns") - e2.getInt("turns")).get();
		int maxTurns = turnsObj.getInt("turns");

		// 按轮次倒序后，根据供应商、分包、采购清单分组
		Map<String, List<DynamicObject>> lastTurnsMap = rows.stream().collect(Collectors.groupingBy(e -> String.valueOf(
				e.getLong("supplier")) + '_' + String.valueOf(e.getLong("package")) + '_'
				+ String.valueOf(e.getLong("purlist"))));
		// 根据供应商、分包、采购清单、轮次字段分组
		Map<String, DynamicObject> everyTurnsMap = rows.stream()
				.collect(Collectors.groupingBy(
						e -> String.valueOf(e.getLong("supplier")) + '_'
								+ String.valueOf(e.getLong("package")) + '_'
								+ String.valueOf(e.getLong("purlist")) + '_'
								+ e.getString("turns"),
						Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));

		List<String> properties = null;
		// 排除序号字段
		Set<String> excludedFields = new HashSet<>();
		excludedFields.add("seq");
		// 生成报价倾向分析数据，补齐所有轮次
		List<DynamicObject> objList = new ArrayList<>();
		// Example: maxTurns 3 and a line quoted in rounds 1 and 3. Round 2 has no entry, and the
		// group list is [round 3, round 1]. The first entry with turns <= 2 is round 1, so round 2
		// copies it. A line first quoted in round 2 gets no row for round 1.
		for (int turns = 1; turns <= maxTurns && turns <= 30; turns++) {
			for (Map.Entry<String, List<DynamicObject>> entry : lastTurnsMap.entrySet()) {
				String key = entry.getKey() + '_' + String.valueOf(turns);
				DynamicObject purlistObj = everyTurnsMap.get(key);
				if (null == purlistObj) {
					// 本轮无报价时取之前最近一轮的报价
					for (DynamicObject preTurnsObj : entry.getValue()) {
						if (preTurnsObj.getInt("turns") <= turns) {
							purlistObj = preTurnsObj;
							break;
						}
					}
				}
				if (null == purlistObj) {
					continue;
				}

				DynamicObject tendencyObj = BusinessDataServiceHelper.newDynamicObject("src_quotetendency");
				// The property list is read once from the first new object and reused for every
				// copy.
				if (null == properties) {
					properties = DynamicObjectUtil.getDynamicAllProperties(tendencyObj);
				}
				PdsCommonUtils.copyDynamicObjectValue(purlistObj, tendencyObj, properties, excludedFields, 1);
				tendencyObj.set("turns", turns);
				objList.add(tendencyObj);
			}
		}
		// All generated rows are saved in a single call at the end.
		PdsCommonUtils.saveDynamicObjects(objList);
	}

}
