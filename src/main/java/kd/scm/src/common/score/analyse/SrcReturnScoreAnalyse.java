/*
 * Logs each returned scorer row and then resets that row's scoring values. For every scorer
 * record, a new log object is created, filled by copying all properties of the log type from the
 * scorer, and stamped with the current user. The scorer is then marked unscored and its values are
 * zeroed. The log objects are saved first and the reset scorer rows second.
 */
package kd.scm.src.common.score.analyse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.score.SrcScoreFacade;

/**
 * 指标值退回后服务
 */
public class SrcReturnScoreAnalyse implements ISrcScoreReturnHandle {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcScoreContext context) {
		updateScoreAnalyse(context);
	}

	private void updateScoreAnalyse(SrcScoreContext context) {
		Map<String, DynamicObject[]> scorerMap = context.getScorerMap();
		DynamicObject[] scorerObjs = scorerMap.get("scorer");

		Set<String> excludedFields = new HashSet<>();
		// The property list is read once, from the first log object, and reused for the rest,
		// since every log object has the same entity type.
		List<String> properties = null;
		List<DynamicObject> logObjs = new ArrayList<>(scorerObjs.length);
		// The view's entity id chooses between the evaluation return log and the score return log.
		String entityName = SrcScoreFacade.isEvaluateScore(context.getView().getEntityId()) ? "src_evaluatereturn" : "src_scorereturn";
		for (DynamicObject scorerObj : scorerObjs) {
			DynamicObject logObj = BusinessDataServiceHelper.newDynamicObject(entityName);
			if (null == properties) {
				properties = DynamicObjectUtil.getDynamicAllProperties(logObj);
			}
			// The copy runs before the reset below, so the log keeps the values that are being
			// discarded. The excluded field set is empty.
			PdsCommonUtils.copyDynamicObjectValue(scorerObj, logObj, properties, excludedFields, -1);
			logObj.set("creator", RequestContext.get().getCurrUserId());
			logObjs.add(logObj);

			// All score fields are cleared and the flags are set to "0". value, score and
			// scorerscore become 0, and note becomes null.
			scorerObj.set("scored", "0");
			scorerObj.set("invalid", "0");
			scorerObj.set("value", 0);
			scorerObj.set("score", 0);
			scorerObj.set("scorerscore", 0);
			scorerObj.set("note", null);
			scorerObj.set("isfitted", "0");
		}

		// Logs are saved before the scorer rows.
		PdsCommonUtils.saveDynamicObjects(logObjs);
		PdsCommonUtils.saveDynamicObjects(scorerObjs);
	}
}
