/*
 * Records a manual score on one index entry in the handle context, marks it scored, copies it into
 * finalscore, may recompute the entry's threshold, keeps the lowest veto code, and adds the score
 * and the index weight to the running totals.
 */
package kd.scm.src.common.score.result;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.scm.common.util.SrmCommonUtil;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * 处理人工评分数据
 *
 */
public class SrcScoreHandleManIndex implements ISrcScoreCommitScore {

	@Override
	public void process(SrcScoreContext context) {
		this.handleManualIndexStatus(context.getHandleContext());
	}

	/**
	 * 处理指标填写人工评分时候的状态
	 */
	protected void handleManualIndexStatus(SrcScoreHandleContext context) {
		context.getIndexObj().set("indexscored", Boolean.TRUE);
		if (context.isDeduct()) {
			context.getIndexObj().set("manscore", context.getIndexManScore().negate());
		} else {
			context.getIndexObj().set("manscore", context.getIndexManScore());
		}
		context.getIndexObj().set("finalscore", context.getIndexObj().getBigDecimal("manscore"));
		// 获取门限值 指标分值*（有效专家数+1）/（有效专家数*2）
		if (context.getIndexObj().getBoolean("isthreshold") && context.isAutoCalcThreshold()
				&& context.getValidExpertCount() > 0) {
			int count = context.getValidExpertCount();
			BigDecimal indexScore = context.getIndexObj().getBigDecimal("index.score");
			// The ratio keeps 10 decimals. For example, 3 valid experts give 4/6 = 0.6666666667,
			// so an index score of 10 yields a threshold of 6.666666667.
			BigDecimal ratio = new BigDecimal(count + 1).divide(new BigDecimal(count * 2), 10, RoundingMode.HALF_UP);
			BigDecimal threshold = indexScore.multiply(ratio);
			context.getIndexObj().set("threshold", threshold);
			context.getIndexChangeSet().add(SrmCommonUtil.getPkValue(context.getIndexObj()));
		}
		if (context.getIndexVeto() != null && !"9".equals(context.getIndexVeto())) {
			String veto_old = context.getIndexObj().getString("veto");
			// The comparison is on strings, so "1" replaces "2" but "10" would sort before "2".
			if (veto_old == null || context.getIndexVeto().compareTo(veto_old) < 0) {
				context.getIndexObj().set("veto", context.getIndexVeto());
			}
		}

		// Both totals must already be non-null; the deduct sign is carried through finalscore.
		context.setSumScore(context.getSumScore().add(context.getIndexObj().getBigDecimal("finalscore")));
		context.setSumWeightScore(context.getSumWeightScore().add(context.getIndexObj().getBigDecimal("index.score")));
	}

}
