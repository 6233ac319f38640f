/*
 * Writes the scores entered on the form's score_entry rows back to the stored scorer detail
 * records and saves them. A row qualifies only when it is marked scored and its bizstatus is among
 * the context's score task statuses. Qualifying rows are keyed by detail id, and the matching
 * records are loaded from the evaluation or score task entity. Six fields are copied onto each
 * record, and the batch is saved in one call.
 */
package kd.scm.src.common.score.process;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * <p>保存评分数据</p>
 * 
 */
public class SrcScoreSaveData implements ISrcScoreSaveData {

	/** 序列化ID */
	private static final long serialVersionUID = 1L;

	/**
	 * <p>保存评分数据</p>
	 * 
	 * @param context
	 *            评分上下文
	 */
	@Override
	public void process(SrcScoreContext context) {
		saveScoreData(context);
	}

	/**
	 * <p>保存评分结果</p>
	 * 
	 * @param context
	 *            评分上下文
	 */
	protected void saveScoreData(SrcScoreContext context) {
		DynamicObjectCollection scoreRows = context.getView().getModel().getEntryEntity("score_entry");
		// Grouping by detailid keeps only the first qualifying row when several rows share one
		// detail id.
		Map<String, DynamicObject> scoreMap = scoreRows.stream()
				.filter(e -> e.getBoolean("scorerscored")
						&& context.getScoreTaskStatus().contains(e.getString("bizstatus")))
				.collect(Collectors.groupingBy(e -> e.getString("detailid"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));

		// detailid is held as text, so each key must parse as a long, or Long.valueOf throws
		// NumberFormatException.
		Set<Long> scoreIdSet = scoreMap.keySet().stream().map(e -> Long.valueOf(e)).collect(Collectors.toSet());
		final QFilter[] qFilters = new QFilter[] { new QFilter("id", "in", scoreIdSet) };

		String entityName = context.isEvaluate() ? "src_evaluatetask_scorerf7" : "src_scoretask_scorerf7";
		DynamicObject[] detailObjs = BusinessDataServiceHelper.load(entityName,
				"id,value,score,note,reason,scorerscore,isfitted,scorerscored", qFilters);

		// There is nothing to save when no record matches, which includes the case where no row
		// qualified.
		if (detailObjs == null || detailObjs.length == 0) {
			return;
		}

		for (DynamicObject detailObj : detailObjs) {
			// The lookup uses the record id as text so that it matches the string keys of
			// scoreMap.
			DynamicObject scoreObj = scoreMap.get(detailObj.getString("id"));
			if (null == scoreObj) {
				continue;
			}

			detailObj.set("value", scoreObj.get("value"));
			detailObj.set("score", scoreObj.get("score"));
			detailObj.set("note", scoreObj.get("note"));
			detailObj.set("reason", scoreObj.get("reason"));
			detailObj.set("scorerscore", scoreObj.get("scorerscore"));
			detailObj.set("isfitted", scoreObj.get("isfitted"));
		}

		Object result[] = SaveServiceHelper.save(detailObjs);
		// The success notice appears only when the save returned results and the context allows
		// messages. Automatic project scoring turns messages off.
		if (null != result && result.length > 0 && context.isShowMessage()) {
			context.getView().showSuccessNotification(
					ResManager.loadKDString("评分保存成功。", "SrcScoreSaveData_0",
							"scm-src-common", new Object[0]));
		}
	}
}
