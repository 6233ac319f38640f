/*
 * Runs automatic scoring for a whole project when score tasks are pushed. A score context is built
 * from the task's view and given the pushed bill's primary key as project id. Messages are turned
 * off, and the context is handed to the facade's project-wide auto scoring.
 */
package kd.scm.src.common.score.push;

import kd.scm.common.util.SrmCommonUtil;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.score.SrcScoreFacade;
import kd.scm.src.common.score.SrcScoreTaskContext;

/**
 * <p>评分专家评分任务自动评分</p>
 * 
 */
public class SrcScoreTaskAutoScore implements ISrcScoreTaskPush {

	/** 序列化ID */
	private static final long serialVersionUID = 1L;

	/**
	 * <p>评分专家评分任务自动评分</p>
	 * 
	 * @param context
	 *            评分任务上下文
	 */
	@Override
	public void process(SrcScoreTaskContext context) {
		autoScoreHandle(context);
	}

	/**
	 * <p>评分专家评分任务自动评分</p>
	 * 
	 * @param context
	 *            评分任务上下文
	 */
	protected void autoScoreHandle(SrcScoreTaskContext context) {
		SrcScoreContext scoreContext = SrcScoreFacade.createScoreContext(context.getView());
		scoreContext.setProjectId(SrmCommonUtil.getPkValue(context.getBillObj()));
		scoreContext.setShowMessage(false);

		// 按项目自动评分，不提示消息
		SrcScoreFacade.autoScoreForProject(scoreContext);
	}
}
