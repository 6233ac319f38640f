package kd.scm.src.common.score.push;

import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.src.common.score.SrcScoreTaskContext;

/**
 * <p>评分专家评分任务下推接口</p>
 * 
 */
public interface ISrcScoreTaskPush extends IExtendPlugin {

	/**
	 * <p>评分专家评分任务下推</p>
	 * 
	 * @param scoreTaskContext
	 *            评分任务上下文
	 */
	void process(SrcScoreTaskContext scoreTaskContext);
}
