/*
 * Runs three checks on the current row's input in order: blank, numeric, and not above the index
 * score. There is no early return, so all three always run. Each failure sets the verify flag to
 * false and overwrites the message, so the last failing check's message is the one kept.
 */
package kd.scm.src.common.score.verify;

import java.math.RoundingMode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.BizLog;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.score.SrcScoreHelper;

public class SrcScoreVerifyInputValue implements ISrcScoreVerifyData {

    @Override
    public void process(SrcScoreContext context) {
        verifyIsBlank(context);
        verifyIsNumber(context);
        verifyIndexScore(context);
    }

    protected void verifyIsBlank(SrcScoreContext context) {
        // Row numbers in messages are 1-based, so row index 0 is shown as row 1.
        if (StringUtils.isBlank(context.getTxtValue())) {
            context.setVerifySucced(false);
            context.setVerifyMessage(String.format(
                    ResManager.loadKDString("第%1$s行评估值未填写。",
                            "SrcScoreVerifyInputValue_0", "scm-src-common"),
                    context.getCurrentRowIndex() + 1));
        }
    }

    protected void verifyIsNumber(SrcScoreContext context) {
        // A non-numeric input clears value, isfitted and note on the row. Errors from those model
        // updates are only logged, so the failure flag and message are still set.
        if (SrcScoreHelper.isNumberValue(context.getCurrentScoreRow(), "value") == false) {
            try {
                context.getView().getModel().setValue("value", null, context.getCurrentRowIndex());
                context.getView().getModel().setValue("isfitted", null, context.getCurrentRowIndex());
                context.getView().getModel().setValue("note", null, context.getCurrentRowIndex());
            } catch (Exception e) {
                BizLog.log(e.getMessage());
            }
            context.setVerifySucced(false);
            context.setVerifyMessage(
                    String.format(ResManager.loadKDString("第%1$s行评分值无效，请重新输入。",
                            "SrcScoreVerifyInputValue_1", "scm-src-common"), context.getCurrentRowIndex() + 1));
        } else {
            // Valid numeric input is written back in the helper's normalized number form.
            String propertyValue = context.getCurrentScoreRow().getString("value");
            context.getView().getModel().setValue("value", SrcScoreHelper.formatNumberValue(propertyValue),
                    context.getCurrentRowIndex());
        }

    }

    protected void verifyIndexScore(SrcScoreContext context) {

        // For example, a value of 80 with ratio 0.1 gives 8, which passes against an index score
        // of 10, while 120 gives 12 and fails. getValue must be non-null here even after the
        // earlier checks failed. The index score in the message is rounded half-up to 2 decimals.
        boolean flag = context.getValue().multiply(context.getIndexRatio()).compareTo(context.getIndexScore()) > 0;
        if (flag) {
            context.setVerifySucced(false);
            context.setVerifyMessage(String.format(
                    ResManager.loadKDString("第%1$s行评估值(%2$s)大于指标分值(%3$s)，请重新输入。",
                            "SrcScoreVerifyInputValue_2", "scm-src-common"),
                    context.getCurrentRowIndex() + 1, context.getSbValue(),
                    context.getIndexScore().setScale(2, RoundingMode.HALF_UP)));
        }
    }
}
