package kd.scm.src.common.score;

import java.io.Serializable;

/**
 * 评审要素评分扩展插件接口类，用以评审要素选择特殊评分方式后执行插件方法（自定义方式）
 */
public interface ISrcScore extends Serializable {
	/**
	 * 扩展插件执行方法
	 * @param scoreContext SrcScoreContext
	 */
	void process(SrcScoreContext scoreContext);
}
