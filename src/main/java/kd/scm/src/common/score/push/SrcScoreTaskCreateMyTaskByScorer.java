/*
 * When a score task is pushed and it is not an expert evaluation, links the scorers from the
 * context's config component key to the project's src_project_reference records through
 * SrcClarifyUtils. Expert evaluations are skipped.
 */
package kd.scm.src.common.score.push;

import kd.scm.pds.common.util.SrcClarifyUtils;
import kd.scm.src.common.score.SrcScoreTaskContext;

/**
 * <p>评分专家评分任务根据评委创建我的参选项目</p>
 * 
 */
public class SrcScoreTaskCreateMyTaskByScorer implements ISrcScoreTaskPush {

	/** 序列化ID */
	private static final long serialVersionUID = 1L;

	/**
	 * <p>评分专家评分任务根据评委创建我的参选项目</p>
	 * 
	 * @param context
	 *            评分任务上下文
	 */
	@Override
	public void process(SrcScoreTaskContext context) {
		if (!context.isExpertEvaluate()) {
			createMyTaskByScorer(context);
		}
	}

	/**
	 * <p>根据评委将评分任务关联我的参选任务。</p>
	 *  
	 * @param context
	 *            评分任务上下文
	 */
	private void createMyTaskByScorer(SrcScoreTaskContext context) {
		SrcClarifyUtils.addScorerToReference(context.getConfigCompKeyF7(), context.getProjectId(), "src_project_reference");
	}
}
