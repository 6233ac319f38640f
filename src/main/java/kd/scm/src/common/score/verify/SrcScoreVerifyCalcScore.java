/*
 * Runs the shared score calculation on the context. Only when it reports success does it copy the
 * computed score, scorer score, scored flag and veto into the current row of the view model. A
 * failed calculation leaves the row untouched.
 */
package kd.scm.src.common.score.verify;

import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.score.SrcScoreFacade;

/**
 * 校验计算分值正确性
 *
 */

public class SrcScoreVerifyCalcScore implements ISrcScoreVerifyData {
    @Override
    public void process(SrcScoreContext context) {
        verifyCalcScore(context);
    }

    protected void verifyCalcScore(SrcScoreContext context) {
        SrcScoreFacade.calculateScore(context);
        if (context.isCalcSucced()) {
            context.getView().getModel().setValue("score", context.getScore(), context.getCurrentRowIndex());
            context.getView().getModel().setValue("scorerscore", context.getScorerScore(), context.getCurrentRowIndex());
            context.getView().getModel().setValue("scorerscored", context.isScorerScored(), context.getCurrentRowIndex());
            context.getView().getModel().setValue("scorerveto", context.getScorerVeto(), context.getCurrentRowIndex());

        }
    }

}
