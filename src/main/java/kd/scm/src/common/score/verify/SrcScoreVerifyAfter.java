/*
 * Runs after the checks. When verification has failed, it resets the current row. The scored flag
 * becomes "0", the veto becomes "9", and score and scorer score are cleared. The value itself is
 * cleared only if it is out of range.
 */
package kd.scm.src.common.score.verify;

import java.math.BigDecimal;

import kd.scm.src.common.score.SrcScoreContext;

public class SrcScoreVerifyAfter
 implements ISrcScoreVerifyData {
	//在输入不合法的情况下置空相应单元格
	@Override
	public void process(SrcScoreContext context) {
		afterVerifyHandle(context);
	}

	protected void afterVerifyHandle(SrcScoreContext context) {
		if (!context.isVerifySucced()) {
			// For example, a value of 12 with ratio 1 against an index score of 10 is cleared,
			// while a value of 8 stays so the user can correct it. getValue must be non-null.
			if (context.getValue().multiply(context.getIndexRatio()).compareTo(context.getIndexScore())
					> 0 ||
					context.getValue().compareTo(BigDecimal.ZERO) < 0)
				context.getView().getModel().setValue("value", null, context.getCurrentRowIndex());
			context.getView().getModel().setValue("scorerscored", "0", context.getCurrentRowIndex());
			context.getView().getModel().setValue("score", null, context.getCurrentRowIndex());
			context.getView().getModel().setValue("scorerveto", "9", context.getCurrentRowIndex());
			context.getView().getModel().setValue("scorerscore", null, context.getCurrentRowIndex());
		}

	}

}
