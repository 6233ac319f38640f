/*
 * Writes the scorer's entered values back to the score or evaluate detail rows named in the
 * context's detail map, then stamps the finish date on the current user's matching member tasks.
 * Detail rows are saved first, and the finish-time step uses the loaded rows to find the task
 * entries.
 */
package kd.scm.src.common.score.result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * description: 更新评分明细
 *
 */
public class SrcScoreUpdateDetail implements ISrcScoreCommitScore {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcScoreContext context) {
		updateScoreDetail(context);
	}

	protected void updateScoreDetail(SrcScoreContext context) {
		List<Long> detailIds = new ArrayList<>(context.getScoreDetailMap().size());
		// Map keys are detail ids stored as strings; a key that is not a number throws
		// NumberFormatException.
		context.getScoreDetailMap().forEach((key, value) -> detailIds.add(Long.parseLong(key)));
		String entityName = context.isEvaluate() ? "src_evaluate_detail" : "src_score_detail";
		String selectFields = DynamicObjectUtil.getSelectfields(entityName, false);
		DynamicObject[] detailObjs = BusinessDataServiceHelper.load(entityName, selectFields,
				new QFilter[] { new QFilter("id", "in", detailIds) });
		// When no detail row is found, the method returns before the finish-time update, so no
		// task is stamped.
		if(detailObjs.length == 0){
			return;
		}
		for (DynamicObject detailObj : detailObjs) {
			DynamicObject scoreObj = (DynamicObject) context.getScoreDetailMap().get(detailObj.getString("id"));
			// Rows with no map entry under their id string keep their values but are still saved.
			// Matched rows are marked as scored by the scorer.
			if (scoreObj != null) {
				detailObj.set("isfitted", scoreObj.getBoolean("isfitted"));
				detailObj.set("value", scoreObj.getBigDecimal("value"));
				detailObj.set("score", scoreObj.getBigDecimal("score"));
				detailObj.set("scorerveto", scoreObj.getString("scorerveto"));
				detailObj.set("scorerscore", scoreObj.getBigDecimal("scorerscore"));
				detailObj.set("note", scoreObj.getString("note"));
				detailObj.set("reason", scoreObj.getString("reason"));
				detailObj.set("scorerscored", true);
			}
		}
		PdsCommonUtils.saveDynamicObjects(detailObjs);
		updateMytaksFinishTime(detailObjs);
	}

	protected void updateMytaksFinishTime(DynamicObject[] detailObjs) {
		Set<Long> srcEntryIds = Arrays.asList(detailObjs).stream().map(e -> e.getLong("srcentryid"))
				.collect(Collectors.toSet());
		// Only the current user's tasks for the loaded rows' source entries that have no finish
		// date yet are selected, so a date already set is not overwritten.
		QFilter qfilters = new QFilter("bidder", "=", RequestContext.get().getCurrUserId());
		qfilters.and("srcentryid", "in", srcEntryIds);
		qfilters.and("finishdate", "is null", new Date());
		DynamicObject[] mytaskObjs = BusinessDataServiceHelper.load("src_memberclarify", "finishdate",
				qfilters.toArray());
		// One timestamp is taken and shared by all tasks stamped in this call.
		Date finishTime = TimeServiceHelper.now();
		for (DynamicObject mytaskObj : mytaskObjs) {
			mytaskObj.set("finishdate", finishTime);
		}
		PdsCommonUtils.saveDynamicObjects(mytaskObjs);
	}

}
