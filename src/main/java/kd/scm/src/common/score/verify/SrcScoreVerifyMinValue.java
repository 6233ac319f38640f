/*
 * Requires a note when the current row's value is exactly zero. This is the same zero test as the
 * lowest-score branch in SrcScoreVerifyMinMax, and a non-blank note skips it.
 */
package kd.scm.src.common.score.verify;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.scm.src.common.score.SrcScoreContext;

public class SrcScoreVerifyMinValue implements ISrcScoreVerifyData {
    private static final long serialVersionUID = 1L;

    //校验评分最小值
    @Override
    public void process(SrcScoreContext context) {
        verifyMinNote(context);
    }

    protected void verifyMinNote(SrcScoreContext context) {
        if (!StringUtils.isBlank(context.getNote())) {
            return;
        }
        // compareTo ignores scale, so both 0 and 0.00 fail. The message shows the lowest score as
        // 0.00.
        if (context.getValue().compareTo(BigDecimal.ZERO) == 0) {
            context.setVerifySucced(false);
            context.setVerifyMessage(String.format(
                    ResManager.loadKDString("第%1$s行评估值(%2$s)为最低分(%3$s),请填写备注。",
                            "SrcScoreVerifyMinValue_0", "scm-src-common"),
                    context.getCurrentRowIndex() + 1, context.getSbValue(),
                    BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP)));
            return;
        }
    }

}
