/*
 * Checks the value against the row's own itemminscore and itemmaxscore bounds, where a bound of
 * zero or less means no bound. Both checks run, so when both fail the message for the maximum
 * stays. The message prints the value rounded to 2 decimals rather than the entered text.
 */
package kd.scm.src.common.score.verify;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.src.common.score.SrcScoreContext;

public class SrcScoreVerifyMinMaxScore implements ISrcScoreVerifyData {
    private static final long serialVersionUID = 1L;

    //校验评分最低得分和最高得分
    @Override
    public void process(SrcScoreContext context) {
        verifyMinMaxScore(context);
    }

    protected void verifyMinMaxScore(SrcScoreContext context) {
        // Both bound fields must be non-null for the comparisons below.
        BigDecimal minScore = context.getCurrentScoreRow().getBigDecimal("itemminscore");
        BigDecimal maxScore = context.getCurrentScoreRow().getBigDecimal("itemmaxscore");
        // The bound is strict. For example, with a minimum of 5, a value of 4.99 fails and 5
        // passes.
        if (minScore.compareTo(BigDecimal.ZERO) > 0 && context.getValue().compareTo(minScore) < 0) {
            context.setVerifyMessage(
                    String.format(ResManager.loadKDString("第%1$s行评估值(%2$s)<最低得分(%3$s)。",
                            "SrcScoreVerifyMinMaxScore_0", "scm-src-common"),
                            context.getCurrentRowIndex() + 1, context.getValue().setScale(2, RoundingMode.HALF_UP),
                            minScore.setScale(2, RoundingMode.HALF_UP)));
            context.setVerifySucced(false);
        }
        // The bound is strict here too. For example, with a maximum of 10, a value of 10 passes
        // and 10.01 fails.
        if (maxScore.compareTo(BigDecimal.ZERO) > 0 && context.getValue().compareTo(maxScore) > 0) {
            context.setVerifyMessage(
                    String.format(ResManager.loadKDString("第%1$s行评估值(%2$s)>最高得分(%3$s)。",
                            "SrcScoreVerifyMinMaxScore_1", "scm-src-common"),
                            context.getCurrentRowIndex() + 1, context.getValue().setScale(2, RoundingMode.HALF_UP),
                            maxScore.setScale(2, RoundingMode.HALF_UP)));
            context.setVerifySucced(false);
        }
    }
}
