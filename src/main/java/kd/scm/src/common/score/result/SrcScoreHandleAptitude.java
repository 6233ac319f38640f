/*
 * On commit, decides for each score task whether it passes the aptitude check, then writes that
 * pass or fail onto the result records linked to the task. process loads three things up front,
 * all keyed by the context's score-task id set: the ids of tasks that have an analysis row flagged
 * over threshold, the task objects, and the result objects. updateAptitudeResult checks each task
 * against its minimum score, and updateAptidudeResult copies the outcome onto the matching result
 * rows. In evaluate mode, grades are recomputed on both arrays. Both arrays are then saved.
 */
package kd.scm.src.common.score.result;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.score.SrcScoreHelper;
import kd.scm.src.common.util.SrcEvaluateUtils;

/**
 * 资审|资格预审资格性审查/初审，提交时，处理资格性审核/资格预审的结果单。
 *
 */
public class SrcScoreHandleAptitude implements ISrcScoreCommitScore {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcScoreContext context) {

		// All three loads happen before the loop because result rows are matched in memory against
		// each task's id. The loop then fills both arrays before anything is saved.
		Set<Long> underThresholdSet = getUnderThresholdSet(context);
		DynamicObject[] scoreTaskObjs = getScoreTaskObjs(context);
		DynamicObject[] resultObjs = getAptitudeResultObjs(context);

		for (DynamicObject scoreTaskObj : scoreTaskObjs) {
			updateAptitudeResult(scoreTaskObj, underThresholdSet, resultObjs);
		}

		if (context.isEvaluate()) {
			// Result rows reach the grade scheme and sum score through their scoretask reference,
			// which is why their field paths are dotted.
			SrcEvaluateUtils.updateEvaluateGrade(scoreTaskObjs, "grade", "gradescheme.id", "sumscore");
			SrcEvaluateUtils.updateEvaluateGrade(resultObjs, "grade", "scoretask.gradescheme.id", "scoretask.sumscore");
		}

		// Tasks are saved as well, because the loop may have written minvalue and isvalid onto
		// them.
		PdsCommonUtils.saveDynamicObjects(scoreTaskObjs);
		PdsCommonUtils.saveDynamicObjects(resultObjs);
	}

	/**
	 * 更新资格性符合性审核/资格预审结果的是否合格字段
	 */
	protected void updateAptitudeResult(DynamicObject scoreTaskObj, Set<Long> underThresholdSet,
			DynamicObject[] resultObjs) {

		// A zero or negative minvalue falls back to the scheme's sumscore and is written back onto
		// the task. The stored value is set before the scaling below, so it stays unscaled.
		BigDecimal minScore = scoreTaskObj.getBigDecimal("minvalue");
		if (minScore.compareTo(BigDecimal.ZERO) <= 0) {
			DynamicObject schemeObj = scoreTaskObj.getDynamicObject("scheme");
			minScore = schemeObj.getBigDecimal("sumscore");
			scoreTaskObj.set("minvalue", minScore);
		}

		String scoremethod = scoreTaskObj.getString("scheme.scoremethod");
		// Stays false when the task is in the over-threshold set or scores below the line, so its
		// result rows get "2".
		boolean isValid = false;

		// 是否低于门限值要求
		if (!underThresholdSet.contains(scoreTaskObj.getPkValue())) {

			BigDecimal indexScore = scoreTaskObj.getBigDecimal("billindexscore");
			BigDecimal sumScore = scoreTaskObj.getBigDecimal("sumscore");
			// 百分制
			if (!"3".equals(scoremethod)) {
				// For any score method other than "3", the sum is scaled by 100 and the line by
				// billindexscore. For example, sumscore 0.8, minvalue 60 and billindexscore 1 give
				// 80 against 60, so the task passes.
				sumScore = sumScore.multiply(new BigDecimal(100));
				minScore = minScore.multiply(indexScore);
			}
			// 权重分>=最低分线?
			if (sumScore.compareTo(minScore) >= 0) {
				// isvalid is only ever set to "1" here; a failing task keeps the value it was
				// loaded with.
				scoreTaskObj.set("isvalid", "1");
				isValid = true;
			}
		}

		updateAptidudeResult(resultObjs, SrmCommonUtil.getPkValue(scoreTaskObj), isValid);

	}

	/**
	 * Scans the whole result array once per task and sets isaptitude to "1" for pass or "2" for
	 * fail. Rows whose scoretask matches no task are left as loaded.
	 */
	private void updateAptidudeResult(DynamicObject[] resultObjs, long billId, boolean isValid) {
		List<DynamicObject> rows = Arrays.stream(resultObjs)
				.filter(e -> e.getLong("scoretask.id") == billId)
				.collect(Collectors.toList());
		for (DynamicObject row : rows) {
			if (isValid) {
				row.set("isaptitude", "1");
			} else {
				row.set("isaptitude", "2");
			}
		}
	}

	/**
	 * 获取存在指标大于门限值的专家评分任务id集合
	 */
	private Set<Long> getUnderThresholdSet(SrcScoreContext context) {

		String entityName = context.isEvaluate() ? "src_evaluateanalyse" : "src_scoreanalyse";

		QFilter qFilter = new QFilter("billid", "in", context.getScoreTaskSet());
		// Tasks with bizstatus "E" are excluded, so they never land in the over-threshold set.
		qFilter.and("billid.bizstatus", "!=", "E");
		qFilter.and("isoverthreshold", "=", Boolean.TRUE);
		qFilter.and(SrcScoreHelper.getBaseTypeFilter(context, "billid.indextype.basetype"));

		DynamicObjectCollection rows = QueryServiceHelper.query(entityName, "billid.id", qFilter.toArray());
		// Repeated task ids collapse into the set; no matching rows yield an empty set, so no task
		// is failed on this ground.
		return rows.stream().map(e -> e.getLong("billid.id")).collect(Collectors.toSet());
	}

	/**
	 * 获取评分任务对象
	 */
	private DynamicObject[] getScoreTaskObjs(SrcScoreContext context) {
		String entityName = context.isEvaluate() ? "src_evaluatetask" : "src_scoretask";
		String selectFields = DynamicObjectUtil.getSelectfields(entityName, false);
		QFilter qfilter = new QFilter("id", "in", context.getScoreTaskSet());
		return BusinessDataServiceHelper.load(entityName, selectFields, qfilter.toArray());
	}

	/**
	 * 获取资格性审核/资格预审结果对象
	 */
	private DynamicObject[] getAptitudeResultObjs(SrcScoreContext context) {
		// src_bidassess_tec is used when not in evaluate mode and basetype is absent or matches
		// none of the cases below.
		String entityName = "src_bidassess_tec";
		if (context.isEvaluate()) {
			entityName = "src_evaluateresultf7";
		} else {
			Object baseType = context.getParamMap().get("basetype");
			if (null != baseType) {
				// Every "4" case is tested before any "7" case, so a List or Set holding both
				// picks src_aptituderesultf7.
				if (baseType instanceof List && ((List) baseType).contains("4")) {
					entityName = "src_aptituderesultf7";
				} else if (baseType instanceof Set && ((Set) baseType).contains("4")) {
					entityName = "src_aptituderesultf7";
				} else if (baseType.equals("4")) {
					entityName = "src_aptituderesultf7";
				} else if (baseType instanceof List && ((List) baseType).contains("7")) {
					entityName = "src_aptituderesult2f7";
				} else if (baseType instanceof Set && ((Set) baseType).contains("7")) {
					entityName = "src_aptituderesult2f7";
				} else if (baseType.equals("7")) {
					entityName = "src_aptituderesult2f7";
				}
			}
		}
		String selectFields = DynamicObjectUtil.getSelectfields(entityName, false);
		QFilter qfilter = new QFilter("scoretask", "in", context.getScoreTaskSet());
		return BusinessDataServiceHelper.load(entityName, selectFields, qfilter.toArray());
	}
}
