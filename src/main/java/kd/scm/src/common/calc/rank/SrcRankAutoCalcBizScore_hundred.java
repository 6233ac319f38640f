/*
 * Does the same calculation as SrcRankAutoCalcBizScore except for types 5 and 6 under the
 * percentage-gap rule. There the gap scales the configured base score as a percentage instead of
 * being added to or taken from it as points. The match check passes this class's full name but the
 * simple name of SrcRankAutoCalcBizScore.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;

import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.calc.SrcCalcHelper;

/**
 * 价格评分规则-》自动评分-》自动评分计算  流程信息（custFlowInfo）:各条数据
 *
 */
public class SrcRankAutoCalcBizScore_hundred implements ISrcRankCoreCalc {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcCalcContext context) {
        if (!ExtFilterUtils.isMatchSourceTypeAndSourceFlow(SrcCalcHelper.convertContext(context), this.getClass().getName(),
                SrcRankAutoCalcBizScore.class.getSimpleName())) {
            return;
        }

        // Runs only after the extension filter has matched; otherwise the current score is left as
        // it was.
        calcBizScore(context);
    }

    /**
     * 计算商务评审评分
     *
     * @param context
     */
    protected void calcBizScore(SrcCalcContext context) {
        BigDecimal bizScore = BigDecimal.ZERO;
        BigDecimal onehundred = new BigDecimal("100");
        BigDecimal scorePara = context.getScorePara();

        BigDecimal scorePara2 = context.getSchemeObj().getBigDecimal("scorepara2");

        // A zero second coefficient falls back to 1, which is used for amounts above the base in
        // types 3, 5 and 6.
        if ((scorePara2.compareTo(BigDecimal.ZERO) == 0)) {
            scorePara2 = new BigDecimal(1);
        }
        BigDecimal bizAmount = context.getCurrBizAmount();
        BigDecimal baseAmount = context.getCurrBaseAmount();
        // Percentage gap between quote and base, e.g. 110.00 against 100.00 gives 10.00. The
        // quotient keeps the dividend's scale, and a zero base amount throws ArithmeticException.
        BigDecimal value = bizAmount.subtract(baseAmount).abs().divide(baseAmount, 6).multiply(onehundred);
        switch (context.getRankCalcType()) {
            case "1":
            case "4":
                if ("1".equals(context.getScoreFormula())) { // 折扣比例
                    // Base score × base / quote. A zero quote scores 0 instead of dividing by
                    // zero.
                    bizScore = (bizAmount.compareTo(BigDecimal.ZERO) == 0) ? BigDecimal.ZERO
                            : context.getBaseScore().multiply(baseAmount).divide(bizAmount, 6);
                } else if ("2".equals(context.getScoreFormula())) {// 百分比或差价
                    bizScore = onehundred.subtract(value.multiply(scorePara));
                }
                break;
            case "2":
                if ("1".equals(context.getScoreFormula())) { // 折扣比例
                    // Quote over base, so a higher quote gives a higher score: base score 100,
                    // quote 120 and base 100 give 120.
                    bizScore = context.getBaseScore().multiply(bizAmount).divide(baseAmount, 6);
                } else if ("2".equals(context.getScoreFormula())) { // 百分比或差价
                    bizScore = onehundred.subtract(value.multiply(scorePara));
                }
                break;
            case "3":
                if ("1".equals(context.getScoreFormula())) { // 折扣比例
                    bizScore = context.getBaseScore().multiply(bizAmount).divide(baseAmount, 6);
                } else if ("2".equals(context.getScoreFormula())) { // 百分比或差价
                    if (bizAmount.compareTo(baseAmount) <= 0) {
                        // At or below the target the first coefficient applies, and above it the
                        // second. A gap of 10 with coefficients 0.5 and 2 gives 95 or 80.
                        bizScore = onehundred.subtract(value.multiply(scorePara));
                    } else {
                        bizScore = onehundred.subtract(value.multiply(scorePara2));
                    }

                }
                break;
            case "5":
            case "6":
                if ("1".equals(context.getScoreFormula())) { // 折扣比例
                    bizScore = context.getBaseScore().multiply(bizAmount).divide(baseAmount, 6);
                } else if ("2".equals(context.getScoreFormula())) { // 百分比或差价
                    if (bizAmount.compareTo(baseAmount) <= 0) {
                        // Base score × (100 + gap × coefficient) / 100: base score 80, gap 10 and
                        // coefficient 0.5 give 0.8 × 105 = 84, where the points version gives 85.
                        // Dividing by 100 always terminates, so no rounding mode is needed.
                        bizScore = (context.getBizBaseScore().divide(onehundred))
                                .multiply(onehundred.add(value.multiply(scorePara)));
                        if (context.getBizMaxScore().compareTo(BigDecimal.ZERO) > 0
                                && bizScore.compareTo(context.getBizMaxScore()) > 0) {
                            bizScore = context.getBizMaxScore();
                        }
                    } else {
                        // Base score 80, gap 10 and coefficient 2 give 0.8 × 80 = 64. The floor
                        // applies only when a positive minimum is configured.
                        bizScore = (context.getBizBaseScore().divide(onehundred))
                                .multiply(onehundred.subtract(value.multiply(scorePara2)));
                        if (context.getBizMinScore().compareTo(BigDecimal.ZERO) > 0
                                && bizScore.compareTo(context.getBizMinScore()) < 0) {
                            bizScore = context.getBizMinScore();
                        }
                    }

                }
                break;
            default:
                break;
        }

        // Only negative scores change here, and only when the scheme's non-negative flag is on.
        if ((bizScore.compareTo(BigDecimal.ZERO) <= 0) && (context.getSchemeObj().getBoolean("isnonnegative"))) {
            bizScore = BigDecimal.ZERO;
        }
        // 分数绝对值达到999999时置为0
        if (bizScore.abs().compareTo(new BigDecimal(999999)) >= 0) {
            bizScore = BigDecimal.ZERO;
        }
        context.setCurrBizScore(bizScore);
    }
}
