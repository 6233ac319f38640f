/*
 * Reminder checks that require a note when the row has none. A value at or below a positive low
 * reminder fails, and so does a value at or above a positive high reminder. Under score method "1"
 * the value is first multiplied by the index ratio; other methods compare the raw value. Both
 * checks run, so a high failure overwrites a low message.
 */
package kd.scm.src.common.score.verify;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.scm.src.common.score.SrcScoreContext;

public class SrcScoreVerifyLowHight implements ISrcScoreVerifyData {
    //校验评分最小最大提醒值
    @Override
    public void process(SrcScoreContext context) {
        verifyLowValue(context);
        verifyHightValue(context);
    }

    protected void verifyLowValue(SrcScoreContext context) {
        // A low reminder of zero or less turns the check off, and a non-blank note skips it.
        if (context.getLowValue().compareTo(BigDecimal.ZERO) > 0 && StringUtils.isBlank(context.getNote())) {
            // String.valueOf turns any score method, including null, into text before the
            // comparison. For example, under method "1" a value of 50 with ratio 0.2 gives 10,
            // which fails against a low reminder of 10 because the bound is inclusive. Under other
            // methods a raw 10 fails against 10.
            if ("1".equals(String.valueOf(context.getScoreMethod())) ?
                    (context.getValue().multiply(context.getIndexRatio()).compareTo(context.getLowValue())) <= 0 :
                    (context.getValue().compareTo(context.getLowValue())) <= 0) {
                setLowValueMessage(context);
            }
        }

    }

    protected void verifyHightValue(SrcScoreContext context) {
        if (context.getHightValue().compareTo(BigDecimal.ZERO) > 0 && StringUtils.isBlank(context.getNote())) {
            // The high bound is also inclusive, so a value equal to the reminder fails.
            if ("1".equals(String.valueOf(context.getScoreMethod())) ?
                    context.getValue().multiply(context.getIndexRatio()).compareTo(context.getHightValue()) >= 0 :
                    context.getValue().compareTo(context.getHightValue()) >= 0) {
                setHightValueMessage(context);
            }
        }

    }

    /**
     * The message shows the 1-based row, the entered text and the low reminder rounded half-up to
     * 2 decimals.
     */
    private void setLowValueMessage(SrcScoreContext context) {
        context.setVerifyMessage(String.format(
                ResManager.loadKDString("第%1$s行评估值(%2$s)<=最小提醒值(%3$s),请填写备注。",
                        "SrcScoreVerifyLowHight_0", "scm-src-common"),
                context.getCurrentRowIndex() + 1, context.getSbValue(),
                context.getLowValue().setScale(2, RoundingMode.HALF_UP)));
        context.setVerifySucced(false);
    }

    private void setHightValueMessage(SrcScoreContext context) {
        context.setVerifyMessage(String.format(
                ResManager.loadKDString("第%1$s行评估值(%2$s)>=最大提醒值(%3$s),请填写备注。",
                        "SrcScoreVerifyLowHight_1", "scm-src-common"),
                context.getCurrentRowIndex() + 1, context.getSbValue(),
                context.getHightValue().setScale(2, RoundingMode.HALF_UP)));
        context.setVerifySucced(false);
    }
}
