/*
 * Computes one supplier's business (price) score from its quoted amount and a base amount in
 * SrcCalcContext, then stores it with setCurrBizScore. process runs the calculation only when the
 * extension filter matches this class for the current source type and flow. The rank calculation
 * type chooses the comparison, and the score formula chooses a ratio rule ("1") or a
 * percentage-gap rule ("2"). Any other type or formula leaves the score at zero before the
 * non-negative and 999999 limits are applied.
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
public class SrcRankAutoCalcBizScore implements ISrcRankCoreCalc {

    private static final long serialVersionUID = 1L;

    /**
     * When the filter does not match, the context's current score is left unchanged.
     */
    @Override
    public void process(SrcCalcContext context) {
        if (!ExtFilterUtils.isMatchSourceTypeAndSourceFlow(SrcCalcHelper.convertContext(context), this.getClass().getName(),
                SrcRankAutoCalcBizScore.class.getSimpleName())) {
            return;
        }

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

        // A zero second coefficient falls back to 1. That coefficient applies to amounts above the
        // base in types 3, 5 and 6.
        if ((scorePara2.compareTo(BigDecimal.ZERO) == 0)) {
            scorePara2 = new BigDecimal(1);
        }
        BigDecimal bizAmount = context.getCurrBizAmount();
        BigDecimal baseAmount = context.getCurrBaseAmount();
        // 相差绝对值
        BigDecimal value = bizAmount.subtract(baseAmount).abs().divide(baseAmount, 6).multiply(onehundred);
        switch (context.getRankCalcType()) {
            // In types 1 and 4 the ratio rule divides the base by the quote. The percentage rule
            // deducts for a gap on either side: a gap of 10 with coefficient 0.5 gives 100 - 5 =
            // 95.
            case "1":
            case "4":
                // Example: base score 100, base amount 90 and quote 100 give 100×90/100 = 90. A
                // zero quote scores 0 instead of dividing by zero.
                if ("1".equals(context.getScoreFormula())) { // 折扣比例
                    // 折扣基本分*基准价/折扣率
                    bizScore = (bizAmount.compareTo(BigDecimal.ZERO) == 0) ? BigDecimal.ZERO
                            : context.getBaseScore().multiply(baseAmount).divide(bizAmount, 6);
                } else if ("2".equals(context.getScoreFormula())) {// 百分比或差价
                    // 100 - （（供应商报价/基准价 -100%）×系数）
                    bizScore = onehundred.subtract(value.multiply(scorePara));
                }
                break;
            case "2":
                // Here the ratio runs the other way, quote over base, so a quote above the base
                // raises the score: base score 100, quote 120 and base 100 give 120.
                if ("1".equals(context.getScoreFormula())) { // 折扣比例
                    // 最低价格商务标分数×供应商报价/最低价格
                    bizScore = context.getBaseScore().multiply(bizAmount).divide(baseAmount, 6);
                } else if ("2".equals(context.getScoreFormula())) { // 百分比或差价
                    // 100 - （（供应商报价 - 最低报价）×系数）
                    bizScore = onehundred.subtract(value.multiply(scorePara));
                }
                break;
            case "3":
                if ("1".equals(context.getScoreFormula())) { // 折扣比例
                    // 目标报价分数×供应商报价/目标报价
                    bizScore = context.getBaseScore().multiply(bizAmount).divide(baseAmount, 6);
                } else if ("2".equals(context.getScoreFormula())) { // 百分比或差价
                    // 供应商报价<=目标报价 100-判断结果系数×基准价与供应商报价差额
                    if (bizAmount.compareTo(baseAmount) <= 0) {
                        // At or below the target the first coefficient applies, and above it the
                        // second. A gap of 10 with coefficients 0.5 and 2 gives 95 below the
                        // target and 80 above it.
                        bizScore = onehundred.subtract(value.multiply(scorePara));
                    } else {
                        bizScore = onehundred.subtract(value.multiply(scorePara2));
                    }

                }
                break;
            case "5":
            case "6":
                if ("1".equals(context.getScoreFormula())) { // 折扣比例
                    // 供应商报价分数×供应商报价/基准价
                    bizScore = context.getBaseScore().multiply(bizAmount).divide(baseAmount, 6);
                } else if ("2".equals(context.getScoreFormula())) { // 百分比或差价
                    // 供应商报价≤基准价 基准（分数）+（（基准价-供应商报价）×系数）（超出最大值按最大值）
                    // 供应商报价>基准价 基准（分数）-（（供应商报价-基准价）×系数）（超出最小值按最小值）
                    if (bizAmount.compareTo(baseAmount) <= 0) {
                        // Example: base score 80, gap 10 and coefficient 0.5 give 85. The score is
                        // capped at the maximum only when a positive maximum is configured.
                        bizScore = context.getBizBaseScore().add(value.multiply(scorePara));
                        if (context.getBizMaxScore().compareTo(BigDecimal.ZERO) > 0
                                && bizScore.compareTo(context.getBizMaxScore()) > 0) {
                            bizScore = context.getBizMaxScore();
                        }
                    } else {
                        // The score is floored at the minimum only when a positive minimum is
                        // configured. A zero minimum lets it fall below zero, subject to the
                        // non-negative flag below.
                        bizScore = context.getBizBaseScore().subtract(value.multiply(scorePara2));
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

        // Only negative scores actually change here, and only when the scheme's non-negative flag
        // is on. Zero also matches but stays zero.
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
