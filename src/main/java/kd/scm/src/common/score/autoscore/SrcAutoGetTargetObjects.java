/*
 * Calls the context's auto-get rows getter and discards the result; nothing is set on the context
 * by this step itself.
 */
package kd.scm.src.common.score.autoscore;

import kd.scm.src.common.score.SrcScoreContext;

/*
 * 自动获取目标对象集合
 */
public class SrcAutoGetTargetObjects implements ISrcAutoGetValue {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcScoreContext context) {
		context.getAutoGetValueRows();
	}

}
