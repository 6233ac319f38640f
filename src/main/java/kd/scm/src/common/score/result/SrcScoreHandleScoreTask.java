/*
 * Recomputes the results of each score or evaluate task listed in the context, using the evaluate
 * entities when the context is in evaluate mode. For each task, a fresh handle context is built,
 * seeded from scheme extension parameters, and attached to the shared context so that the facade
 * steps can read and update it. Each index entry is copied into that handle context and routed by
 * score type to the facade's system-index or manual-index steps. After all entries are handled,
 * the changed index rows are re-saved, the task status is settled, and the task is saved, one task
 * at a time.
 */
package kd.scm.src.common.score.result;

import java.math.BigDecimal;
import java.util.HashSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.score.SrcScoreFacade;

/**
 * 计算评分组的计算结果
 *
 */

public class SrcScoreHandleScoreTask implements ISrcScoreCommitScore {

	@Override
	public void process(SrcScoreContext context) {
		handleScoreTask(context);
	}

	protected void handleScoreTask(SrcScoreContext context) {
		String entityName = context.isEvaluate() ? "src_evaluatetask" : "src_scoretask";
		for (long scoreTaskId : context.getScoreTaskSet()) {
			DynamicObject scoreTaskObj = BusinessDataServiceHelper.loadSingle(scoreTaskId, entityName);
			SrcScoreHandleContext handleContext = new SrcScoreHandleContext();
			// The handle context must be attached before any facade call, since those calls
			// receive only the shared context. Creating a new one per task keeps one task's sums
			// and flags from leaking into the next.
			context.setHandleContext(handleContext);
			handleContext.setScoreTaskObj(scoreTaskObj);
			handleContext.setAllScored(true);
			handleContext.setPartScored(false);
			handleContext.setSumScore(BigDecimal.ZERO);
			handleContext.setIndexChangeSet(new HashSet<>());
			handleContext.setEvaluate(context.isEvaluate());
			// The scheme and project ids key the extension parameters read below. The three counts
			// default to 0 and go through Integer.parseInt, so a value whose text is not a whole
			// number throws NumberFormatException.
			long schemeId = scoreTaskObj.getLong("scheme.id");
			long projectId = scoreTaskObj.getLong("project.id");
			//评委数计算
			int minValueNum = Integer.parseInt(
					ExtParameterUtils.getExtParameterValueById("src_scheme", schemeId, "minvalue", 0, projectId).toString());
			handleContext.setMinValueNum(minValueNum);
			int maxValueNum = Integer.parseInt(
					ExtParameterUtils.getExtParameterValueById("src_scheme", schemeId, "maxvalue", 0, projectId).toString());
			handleContext.setMaxValueNum(maxValueNum);
			int expertCount = Integer.parseInt(
					ExtParameterUtils.getExtParameterValueById("src_scheme", schemeId, "expertcount", 0, projectId).toString());
			handleContext.setExpertCount(expertCount);
			//是否自动计算门槛值
			boolean isAutoCalcThreshold = ExtParameterUtils.convertToBoolen(
					ExtParameterUtils.getExtParameterValueById("src_scheme", schemeId, "isautocalcthreshold", false, projectId));
			handleContext.setAutoCalcThreshold(isAutoCalcThreshold);
			//初始化权重总分
			handleContext.setSumWeightScore(BigDecimal.ZERO);
			DynamicObjectCollection indexObjs = scoreTaskObj.getDynamicObjectCollection("entry");
			for (DynamicObject indexObj : indexObjs) {
				initHandleContext(handleContext, indexObj);
				// Entries without a score type are skipped and leave the handle context untouched.
				// Score type "2" goes to the system-index step, and every other non-null type goes
				// to the manual steps.
				if (null == handleContext.getScoreType()) {
					continue;
				} else if (handleContext.getScoreType().equals("2")) {
					SrcScoreFacade.handleSystemIndexStatus(context);
					continue;
				} else {
					// These per-index fields are reset before each manual index so that values
					// left by the previous entry do not carry over into the scorer step.
					handleContext.setIndexScored(Boolean.TRUE);
					handleContext.setIndexManScore(BigDecimal.ZERO);
					handleContext.setIndexVeto("9");
					handleContext.setValidExpertCount(0);
					SrcScoreFacade.handleScorerStatus(context);
					// The manual-index step runs only if the scorer step left the index marked as
					// scored.
					if (handleContext.isIndexScored()) {
						SrcScoreFacade.handleManualIndexStatus(context);
					}
				}
			}
			// Nothing in this method adds to the change set, which starts empty for each task; it
			// is filled, if at all, by the facade steps run for the entries above.
			reSaveScoretaskIndexF7(handleContext);
			SrcScoreFacade.handleScoreStatus(context);
			SaveServiceHelper.save(new DynamicObject[] { scoreTaskObj });
		}
	}

	private void reSaveScoretaskIndexF7(SrcScoreHandleContext handleContext) {
		// Rows whose id is in the change set are reloaded with only the threshold field and saved
		// again, leaving out rows whose bill has bizstatus E. An empty set skips the query
		// entirely.
		String entityName = handleContext.isEvaluate() ? "src_evaluatetask_indexf7" : "src_scoretask_indexf7";
		//已变化的指标重新入库
		if (handleContext.getIndexChangeSet().size() > 0) {
			QFilter qfilter = new QFilter("id", "in", handleContext.getIndexChangeSet());
			qfilter.and("billid.bizstatus","!=", "E");
			DynamicObject[] indexRows = BusinessDataServiceHelper.load(entityName, "threshold",
					qfilter.toArray());
			PdsCommonUtils.saveDynamicObjects(indexRows);
		}
	}

	/**
	 * Copies one entry's score type, deduct and formula flags, and effective weight into the
	 * handle context. For score method "1", which is also the default passed when the method is
	 * missing, the weight becomes indexweight / 100 * index score; for example, weight 30 and
	 * score 50 give 15. Dividing by 100 always ends in a finite decimal, so no rounding mode is
	 * needed. A weight that comes out as zero is replaced by 100.
	 */
	protected void initHandleContext(SrcScoreHandleContext handleContext, DynamicObject indexObj) {
		String scoreType = indexObj.getString("index.scoretype");
		boolean isDeduct = indexObj.getBoolean("index.isdeduct");
		boolean isFormula = indexObj.getBoolean("index.isformula");
		BigDecimal indexWeight = indexObj.getBigDecimal("indexweight");
		String scoreMethod = PdsCommonUtils.object2String(indexObj.get("index.scoremethod"), "1");
		if ("1".equals(scoreMethod)) {
			indexWeight = indexWeight.divide(BigDecimal.TEN.multiply(BigDecimal.TEN)).multiply(indexObj.getBigDecimal("index.score"));
		}
		if (indexWeight.compareTo(BigDecimal.ZERO) == 0) {
			indexWeight = BigDecimal.TEN.multiply(BigDecimal.TEN);
		}
		handleContext.setIndexObj(indexObj);
		handleContext.setScoreType(scoreType);
		handleContext.setDeduct(isDeduct);
		handleContext.setFormula(isFormula);
		handleContext.setIndexWeight(indexWeight);
	}
}
