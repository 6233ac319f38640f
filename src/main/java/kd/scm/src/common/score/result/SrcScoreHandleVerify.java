/*
 * Checks, before commit, that the score entries being submitted are complete, recording failure
 * and a message on the context instead of throwing. It never marks the commit as succeeded, so a
 * passing check leaves that flag as the caller set it.
 */
package kd.scm.src.common.score.result;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * 提交校验
 *
 */
public class SrcScoreHandleVerify implements ISrcScoreHandleVerify {

	private static final long serialVersionUID = 1L;

	/**
	 * description: 提交校验
	 *
	 * @param context
	 */
	@Override
	public void process(SrcScoreContext context) {
		verifyAllIndexScored(context);
	}

	protected void verifyAllIndexScored(SrcScoreContext context) {
		DynamicObjectCollection rows = context.getView().getModel().getEntryEntity("score_entry");
		// A row counts as submitted when its bizstatus is one of the context's allowed task
		// statuses and its scorer has scored it.
		List<DynamicObject> scoreList = rows.stream()
				.filter(e -> context.getScoreTaskStatus().contains(e.getString("bizstatus"))
						&& e.getBoolean("scorerscored"))
				.collect(Collectors.toList());
		if (scoreList.size() == 0) {
			context.setCommitSucced(false);
			context.setCommitMessage(
					ResManager.loadKDString("没有符合条件的评分记录，不需要提交。", "SrcScoreHandleVerify_0", "scm-src-common", new Object[0]));
			return;
		}
		Set<Long> projectSet = scoreList.stream().map(e -> e.getLong("bidbillid")).collect(Collectors.toSet());
		// Every row of a submitted project counts here, whatever its status. For example, a
		// project with five rows, three of them scored in an allowed status, fails with a count of
		// 2.
		List<DynamicObject> unScoreList = rows.stream()
				.filter(e -> projectSet.contains(e.getLong("bidbillid")) && !e.getBoolean("scorerscored"))
				.collect(Collectors.toList());
		if (unScoreList.size() > 0) {
			context.setCommitSucced(false);
			context.setCommitMessage(String.format(ResManager.loadKDString("您提交的项目还有(%1$S)个指标未评分，请把所有指标都评分后再提交。",
					"SrcScoreHandleVerify_1", "scm-src-common", new Object[0]), unScoreList.size()));
		}
	}
}
