/*
 * Resets values on the shared score context after a score bill is copied. process delegates to
 * resetCopyValue, which a subclass can override; here it only marks verification as succeeded.
 */
package kd.scm.src.common.score.process;

import kd.scm.src.common.score.ISrcScore;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * <p>单据复制后重置部分值</p>
 * 
 */
public class SrcScoreAfterCopy implements ISrcScore {

	/**
	 * <p>单据复制后重置部分值</p>
	 * 
	 * @param context
	 *            评分上下文
	 */
	@Override
	public void process(SrcScoreContext context) {
		resetCopyValue(context);
	}

	/**
	 * <p>重置部分值</p>
	 * 
	 * @param context
	 *            评分上下文
	 */
	protected void resetCopyValue(SrcScoreContext context) {

		// 初始化评分成功
		context.setVerifySucced(true);
	}
}
