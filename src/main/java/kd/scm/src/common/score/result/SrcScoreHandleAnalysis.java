/*
 * Runs after scores are confirmed and checks expert scores against each other. For each project it
 * loads the score analysis rows of completed score tasks of the context's index type, groups them
 * by score-table entry and derives each group's average. Every row then gets that average and an
 * over-threshold flag. A row is marked invalid when its deviation from the average exceeds the
 * scheme's offset tolerance, and the rows are saved per project. Evaluation contexts use the
 * evaluation entities, other contexts the score entities.
 */
package kd.scm.src.common.score.result;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.score.SrcScoreHelper;

public class SrcScoreHandleAnalysis implements ISrcScoreCommitScore {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcScoreContext context) {
		computeDetailAVG(context);
	}

	protected void computeDetailAVG(SrcScoreContext context) {
		Set<Long> projectIds = context.getProjectSet();
		// Completed task ids are gathered once for all projects and reused in each project's
		// filter.
		Set<Long> scoreTaskSet = getFinishScoreTaskIds(context);// 获取已完成评标任务id（只有已完成的才参与偏移计算）
		String entityName = context.isEvaluate() ? "src_evaluateanalyse" : "src_scoreanalyse";
		for (long projectId : projectIds) {
			QFilter filter = new QFilter("project", "=", projectId);
			filter.and("invalid", "!=", "2");
			filter.and("invalid", "!=", "3");
			filter.and("billid.bizstatus", "!=", "E");
			filter.and("billid.id", "in", scoreTaskSet);// 已完成的评标任务
			filter.and(SrcScoreHelper.getBaseTypeFilter(context, "billid.indextype.basetype"));// 指标属性
			String selectFields = DynamicObjectUtil.getSelectfields(entityName, false);
			DynamicObject[] objs = BusinessDataServiceHelper.load(entityName, selectFields, filter.toArray());
			if (objs != null) {
				// A project with no matching rows yields null here and is skipped without saving.
				Map<String, Object> dataMap = getScoreanalyse(objs);
				if (dataMap == null) {
					continue;
				}
				setScoreanalyseInvalid(dataMap);
			}
		}
	}

	/**
	 * 计算评分明细的平均值、是否超阈值，并将偏移度超过偏移允差的明细置为无效
	 * 
	 * @param dataMap
	 *            评分统计数据（得分总值、条目总数、偏移允差、评分明细）
	 */
	protected void setScoreanalyseInvalid(Map<String, Object> dataMap) {
		Map<String, BigDecimal> scoreSumMap = (Map<String, BigDecimal>) dataMap.get("scoreSumMap");
		Map<String, BigDecimal> scoreCountMap = (Map<String, BigDecimal>) dataMap.get("scoreCountMap");
		HashMap<String, BigDecimal> offSetMap = (HashMap<String, BigDecimal>) dataMap.get("offSetMap");
		HashMap<String, List<DynamicObject>> scoreanalyseMap = (HashMap<String, List<DynamicObject>>) dataMap
				.get("scoreanalyseMap");

		List<DynamicObject> objList = new ArrayList<>();
		for (Map.Entry<String, BigDecimal> entry : scoreSumMap.entrySet()) {
			String key = entry.getKey();
			BigDecimal valueSum = entry.getValue();
			BigDecimal count = BigDecimal.ZERO;
			BigDecimal offset = BigDecimal.ZERO;
			count = scoreCountMap.get(key);
			// Entries whose count is missing or zero are skipped, so the division below cannot
			// divide by zero.
			if (null == count || count.compareTo(BigDecimal.ZERO) == 0) {
				continue;
			}
			if (offSetMap.containsKey(key)) {
				offset = offSetMap.get(key);
			}
			if (count.compareTo(BigDecimal.ZERO) == 0) {
				continue;
			}
			// Rounded to three decimals. Example: scores 80, 90 and 100 give a sum of 270, a count
			// of 3 and an average of 90.000.
			BigDecimal average = valueSum.divide(count, 3, RoundingMode.HALF_UP); // 平均值
			if (scoreanalyseMap.containsKey(key)) {
				List<DynamicObject> list = scoreanalyseMap.get(key);
				for (DynamicObject row : list) {
					row.set("average", average); // 评分统计中设置平均值

					// The deviation is the absolute percentage difference from the average, with
					// the ratio rounded to three decimals before scaling. Example: value 100
					// against average 90 gives 10/90 = 0.111, so 11.100 percent; value 80 gives
					// 11.100 as well.
					BigDecimal value = row.getBigDecimal("value") == null ? BigDecimal.ZERO
							: row.getBigDecimal("value");
					// 计算偏移百分比，如果平均值为0时，偏移百分比为0
					BigDecimal offSetRate = BigDecimal.ZERO.compareTo(average) == 0 ? BigDecimal.ZERO
							: (value.subtract(average)).divide(average, 3, RoundingMode.HALF_UP)
									.multiply(new BigDecimal("100")).abs();
					boolean isChanged = false;
					// 设置状态是否合格
					if (row.getBoolean("entryid.isthreshold")) {// 设置阈值时，平均分大于0且不小于阈值为合格
						// With a threshold set, a positive average at or above it passes.
						// Otherwise a fitted index follows the row's own isfitted flag, and an
						// unfitted one compares the average to the threshold again. Example:
						// average 5, threshold 6 and an unfitted index give isoverthreshold true.
						BigDecimal threshold = row.getBigDecimal("entryid.threshold"); // 阈值
						if (average.compareTo(BigDecimal.ZERO) > 0 && average.compareTo(threshold) >= 0) {
							row.set("isoverthreshold", Boolean.FALSE);
							isChanged = true;
						} else {// 平均分小于等于0或平均分小于阈值按评分合格项计算
							if (row.getBoolean("index.isfitted")) { // 合格项：true：合格项，false：非合格项
								// 拟合项按照评分合格项
								if (row.getBoolean("isfitted")) { // 是否评分合格项
									row.set("isoverthreshold", Boolean.FALSE);
									isChanged = true;
								} else {
									row.set("isoverthreshold", Boolean.TRUE);
									isChanged = true;
								}
							} else {
								if (average.compareTo(threshold) >= 0) { // 平均值不小于阈值，合格
									row.set("isoverthreshold", Boolean.FALSE);
									isChanged = true;
								} else {
									row.set("isoverthreshold", Boolean.TRUE);
									isChanged = true;
								}
							}
						}
					} else { // 未设阈值按合格计算（表示未超过阈值），默认合格
						// Rows without a threshold are treated as passing.
						row.set("isoverthreshold", Boolean.FALSE);
						isChanged = true;

					}

					// Only rows still marked 0 can become 1, and only when the deviation is
					// strictly greater than the tolerance; with the default tolerance of 50, the
					// 11.100 percent rows above stay valid.
					if (row.getString("invalid").equals("0") && offSetRate.compareTo(offset) > 0) {// 偏移度超过偏移允差无效
						row.set("invalid", "1");
						isChanged = true;
					}
					// Every branch above sets isChanged, so each row of a counted entry is saved.
					if (isChanged) {
						objList.add(row);
					}
				}
			}
		}
		// All changed rows of the current project are saved in one call.
		if (objList != null && objList.size() > 0) {
			SaveServiceHelper.save(objList.toArray(new DynamicObject[objList.size()]));
		}
	}

	/**
	 * Rows are grouped by score-table entry id, with a sum, a count of 1 per row, and the offset
	 * of the first row seen. A null value counts as zero in the sum. Returns null when there
	 * are no rows.
	 */
	protected Map<String, Object> getScoreanalyse(DynamicObject[] objs) {
		Map<String, BigDecimal> scoreSumMap = new HashMap<>(16);
		Map<String, BigDecimal> scoreCountMap = new HashMap<>(16);
		HashMap<String, BigDecimal> offSetMap = new HashMap<>(16);
		HashMap<String, List<DynamicObject>> scoreanalyseMap = new HashMap<String, List<DynamicObject>>(16);
		Map<String, Object> dataMap = new HashMap<>(16);

		HashMap<String, DynamicObject> schemeMap = new HashMap<>(16);
		for (int i = 0; i < objs.length; i++) {
			DynamicObject obj = objs[i];
			DynamicObject billid = obj.getDynamicObject("billid"); // 评标任务
			DynamicObject scheme = billid.getDynamicObject("scheme"); // 评标方案
			String schemeId = scheme.getString("id");
			BigDecimal offset = BigDecimal.ZERO;
			// Schemes are cached by id, so each is loaded once per call with only its offset and
			// type fields.
			if (schemeMap.containsKey(schemeId)) {
				scheme = schemeMap.get(schemeId);
			} else {
				scheme = BusinessDataServiceHelper.loadSingle(scheme.getPkValue(), "src_scheme", "offset,type.id");
				schemeMap.put(schemeId, scheme);
			}
			offset = scheme.getBigDecimal("offset") == null ? BigDecimal.ZERO : scheme.getBigDecimal("offset"); // 偏移允差
			// A missing or zero tolerance falls back to 50 percent.
			if (offset.compareTo(BigDecimal.ZERO) == 0) { // 为0的话使用默认偏移允差，50
				offset = BigDecimal.valueOf(50);
			}
			DynamicObject entryid = obj.getDynamicObject("entryid"); // 评分表ID
			BigDecimal value = obj.getBigDecimal("value") == null ? BigDecimal.ZERO : obj.getBigDecimal("value");
			// Rows are keyed by the score-table entry id as a string.
			String key = entryid.getString("id");
			if (scoreanalyseMap.containsKey(key)) {
				List<DynamicObject> scoreanalyseList = scoreanalyseMap.get(key);
				scoreanalyseList.add(obj);
				scoreanalyseMap.put(key, scoreanalyseList);
			} else {
				List<DynamicObject> scoreanalyseList = new ArrayList<>();
				scoreanalyseList.add(obj);
				scoreanalyseMap.put(key, scoreanalyseList);
			}

			// 每个条目ID的得分总值
			scoreSumMap.merge(key, value, BigDecimal::add);
			scoreCountMap.merge(key, BigDecimal.ONE, BigDecimal::add);

			if (null == offSetMap.get(key)) {
				offSetMap.put(key, offset);
			}
		}
		boolean flag = (scoreSumMap == null) || (scoreSumMap != null && scoreSumMap.size() == 0);
		if (flag) {
			return null;
		}
		dataMap.put("scoreanalyseMap", scoreanalyseMap);
		dataMap.put("scoreSumMap", scoreSumMap);
		dataMap.put("scoreCountMap", scoreCountMap);
		dataMap.put("offSetMap", offSetMap);
		return dataMap;
	}

	/**
	 * Covers all projects of the context and applies the same index base-type filter as the
	 * analysis rows, so only rows of those tasks are averaged.
	 */
	protected Set<Long> getFinishScoreTaskIds(SrcScoreContext context) {// 获取已完成评标任务id（只有已完成的才参与偏移计算）
		String entityName = context.isEvaluate() ? "src_evaluatetask" : "src_scoretask";
		Set<Long> projectIds = context.getProjectSet();
		QFilter qFilter = new QFilter("project.id", "in", projectIds);
		qFilter.and("bizstatus", "=", "D"); // 已完成
		qFilter.and(SrcScoreHelper.getBaseTypeFilter(context, "indextype.basetype"));// 指标属性
		DynamicObjectCollection rows = QueryServiceHelper.query(entityName, "id", new QFilter[] { qFilter });
		Set<Long> scoreTaskIds = (Set<Long>) rows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
		return scoreTaskIds;
	}
}
