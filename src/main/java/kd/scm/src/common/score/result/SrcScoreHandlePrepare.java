/*
 * Builds the commit set from the score_entry grid of the view. It keeps rows whose status is
 * allowed and that have been scored; when the submit parameter is not "0", it keeps only the
 * selected rows. It then drops rows whose task is already in status "D" in the database and stores
 * the project ids, task ids and one row per detail id on the context, together with a count
 * message. If nothing matches at first, it marks the commit failed and returns before any of that
 * context data is set.
 */
package kd.scm.src.common.score.result;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * 准备提交数据
 *
 */
public class SrcScoreHandlePrepare  implements ISrcScoreHandlePrepare {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcScoreContext context) {
		this.prepareCommitData(context);
	}

	/**
	 * 准备提交数据
	 */
	protected void prepareCommitData(SrcScoreContext context) {
		DynamicObjectCollection rows = context.getView().getModel().getEntryEntity("score_entry");
		List<DynamicObject> scoreList = null;
		// Null means every eligible row is submitted; a set means only the selected details are.
		Set<Long> selectSrcentryIds = getSelectSrcentryIds(context);
		if (null == selectSrcentryIds) {
			scoreList = rows.stream()
					.filter(e -> context.getScoreTaskStatus().contains(e.getString("bizstatus"))
							&& e.getBoolean("scorerscored"))
					.collect(Collectors.toList());
		} else {
			scoreList = rows.stream()
					.filter(e -> context.getScoreTaskStatus().contains(e.getString("bizstatus"))
							&& e.getBoolean("scorerscored") && selectSrcentryIds.contains(e.getLong("detailid")))
					.collect(Collectors.toList());
		}

		// An empty selection produces an empty set, which filters out every row and ends here.
		if (null == scoreList || scoreList.size() == 0) {
			context.setCommitSucced(false);
			context.setCommitMessage(ResManager.loadKDString("没有符合条件的评分记录，或未选中记录，不需要提交。", "SrcScoreHandlePrepare_2",
					"scm-src-common", new Object[0]));
			return;
		}

		// 获取最新评分任务ids
		String entityName = context.isEvaluate() ? "src_evaluatetask" : "src_scoretask";
		Set<Long> oldScoreTaskSet = scoreList.stream().map(e -> e.getLong("billid")).collect(Collectors.toSet());
		String selectFileds = DynamicObjectUtil.getSelectfields(entityName, false);
		QFilter qfilter = new QFilter("id", "in", oldScoreTaskSet);
		qfilter.and("bizstatus", "=", "D");
		// Only the tasks already in status "D" are loaded; their ids are removed from the list
		// below.
		DynamicObject[] scoreTaskObjs = BusinessDataServiceHelper.load(entityName, selectFileds, qfilter.toArray());
		Set<Long> latestScoreTaskSet = new HashSet<Long>(scoreList.size());
		for (DynamicObject obj : scoreTaskObjs) {
			latestScoreTaskSet.add(obj.getLong("id"));
		}

		// 剔除评分任务已经提交的评分记录
		List<DynamicObject> latestScoreList = new ArrayList<DynamicObject>(scoreList.size());
		// Rows whose task is already in status "D" are dropped.
		for (DynamicObject score : scoreList) {
			if (!latestScoreTaskSet.contains(score.getLong("billid"))) {
				latestScoreList.add(score);
			}
		}

		// 绑定项目信息
		Set<Long> projectSet = latestScoreList.stream().map(e -> e.getLong("bidbillid")).collect(Collectors.toSet());
		context.setProjectSet(projectSet);
		// 绑定评分任务信息
		Set<Long> scoreTaskSet = latestScoreList.stream().map(e -> e.getLong("billid")).collect(Collectors.toSet());
		context.setScoreTaskSet(scoreTaskSet);
		// 绑定评分数据
		Map<String, DynamicObject> scoreDetailMap = latestScoreList.stream()
				.collect(Collectors.groupingBy(e -> e.getString("detailid"),
						Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
		// Grouping by detailid as a string keeps the first row per detail, so the count in the
		// message counts distinct details, not rows.
		context.setScoreDetailMap(scoreDetailMap);
		// 设置提交记录数
		context.setCommitMessage(String.format(
				ResManager.loadKDString("已提交的记录数：%1$s", "SrcScoreHandlePrepare_1", "scm-src-common", new Object[0]),
				scoreDetailMap.size()));

	}

	public Set<Long> getSelectSrcentryIds(SrcScoreContext context) {
		// The submit type defaults to "0" when the parameter is absent, which means submit all
		// rows.
		String submittype = PdsCommonUtils.object2String(ParamUtil.getParamObj("0DUM2+6E41IA", "score_submittype"), "0");
		if ("0".equals(submittype)) {
			return null;
		}
		Set<Long> selectSrcentryIds = new HashSet<Long>(32);
		EntryGrid grid = (EntryGrid) context.getView().getControl("score_entry");
		// Indexes come from the grid's current selection and are read back through the model row
		// by row.
		int[] indexs = grid.getSelectRows();
		for (int index : indexs) {
			DynamicObject row = context.getView().getModel().getEntryRowEntity("score_entry", index);
			selectSrcentryIds.add(row.getLong("detailid"));
		}
		return selectSrcentryIds;
	}

}
