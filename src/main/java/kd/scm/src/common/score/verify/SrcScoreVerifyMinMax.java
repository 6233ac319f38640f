/*
 * Requires a note when the value equals the lowest or highest possible score. Zero is the lowest
 * under every method. The highest is 100 under score method "1" and the index score otherwise.
 * Only exact equality triggers this, and a non-blank note skips all checks.
 */
package kd.scm.src.common.score.verify;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.scm.src.common.score.SrcScoreContext;

public class SrcScoreVerifyMinMax implements ISrcScoreVerifyData {
    private static final long serialVersionUID = 1L;

    //校验评分为最低分或最高分时须填写备注
    @Override
    public void process(SrcScoreContext context) {
        verifyMinOrMaxNote(context);
    }

    protected void verifyMinOrMaxNote(SrcScoreContext context) {
        if (!StringUtils.isBlank(context.getNote())) {
            return;
        }
        // compareTo ignores scale, so 0 and 0.00 both count as the lowest score.
        if (context.getValue().compareTo(BigDecimal.ZERO) == 0) {
            context.setVerifySucced(false);
            context.setVerifyMessage(String.format(
                    ResManager.loadKDString("第%1$s行评估值(%2$s)为最低分(%3$s),请填写备注。",
                            "SrcScoreVerifyMinMax_0", "scm-src-common"),
                    context.getCurrentRowIndex() + 1, context.getSbValue(),
                    BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP)));
            return;
        }
        // Under method "1" the top is TEN times TEN, which is 100. For example, a value of 100.0
        // compares equal and fails, and the message shows 100.00.
        if ("1".equals(String.valueOf(context.getScoreMethod()))) {
            if (context.getValue().compareTo(BigDecimal.TEN.multiply(BigDecimal.TEN)) == 0) {
                context.setVerifySucced(false);
                context.setVerifyMessage(String.format(
                        ResManager.loadKDString("第%1$s行评估值(%2$s)为最高分(%3$s),请填写备注。",
                                "SrcScoreVerifyMinMax_1", "scm-src-common"),
                        context.getCurrentRowIndex() + 1, context.getSbValue(),
                        BigDecimal.TEN.multiply(BigDecimal.TEN).setScale(2, RoundingMode.HALF_UP)));
            }
        } else {
            // For other methods the top is the index score. For example, with an index score of
            // 15, a value of 15 fails while 14.5 passes.
            if (context.getValue().compareTo(context.getIndexScore()) == 0) {
                context.setVerifySucced(false);
                context.setVerifyMessage(String.format(
                        ResManager.loadKDString("第%1$s行评估值(%2$s)为最高分(%3$s),请填写备注。",
                                "SrcScoreVerifyMinMax_1", "scm-src-common"),
                        context.getCurrentRowIndex() + 1, context.getSbValue(),
                        context.getIndexScore().setScale(2, RoundingMode.HALF_UP)));
            }
        }
    }
}
