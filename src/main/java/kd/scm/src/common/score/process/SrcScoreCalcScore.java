/*
 * Turns the prepared entry value on the shared score context into the index score and the scorer's
 * weighted score, then sets the success flags or a verification message. It reads the property,
 * ratios and weight that SrcScoreCalcPrepare stores, so it relies on that step having run first.
 */
package kd.scm.src.common.score.process;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * <p>计算得分</p>
 * 
 */
public class SrcScoreCalcScore implements ISrcScoreCalcScore {

	/**
	 * <p>计算得分</p>
	 * 
	 * @param context
	 *            评分上下文
	 */
	@Override
	public void process(SrcScoreContext context) {
		calculateScore(context);
	}

	// 根据评分要点计分
	protected void calculateScore(SrcScoreContext context) {
		// -1 marks an invalid entry. It is kept when a property "1" value without a formula is
		// negative, or when another property's value exceeds the index score.
		BigDecimal value = BigDecimal.valueOf(-1L);
		if (context.getProperty().equals("1")) {
			// 是公式
			if (context.isFormula()) {
				value = getScoreByFormula(context.getValue());
			}
			else {
				if (context.getValue().compareTo(BigDecimal.ZERO) >= 0) {
					value = context.getValue();
				}
			}
		}
		// 得分不能大于指标分值
		else {
			// For other properties, the value times indexRatio may not exceed the index score. For
			// example, 80 × 0.2 = 16 passes against 20, but 120 × 0.2 = 24 fails and leaves value
			// at -1.
			if (context.getValue().multiply(context.getIndexRatio()).compareTo(context.getIndexScore()) <= 0) {
				value = context.getValue();
			}
			else {
				context.setVerifySucced(false);
				context.setVerifyMessage(
						String.format(ResManager.loadKDString("第%1$s行 得分不能大于指标分值。", "SrcScoreCalcScore_0",
								"scm-src-common", new Object[0]), context.getCurrentRowIndex() + 1));
			}
		}
		context.setScore(value.multiply(context.getIndexRatio()));

		// With value 80, indexRatio 0.2, classRatio 0.3 and weight 0.5, score is 16.0 and
		// scorerScore is 80 × 0.06 × 0.5 = 2.4.
		BigDecimal scorerScore = value.multiply(context.getScorerRatio()).multiply(context.getScorerWeight());
		context.setScorerScore(scorerScore);
		if (value.compareTo(BigDecimal.ZERO) >= 0) {
			context.setCalcSucced(true);
			context.setScorerScored(true);
		}
		else {
			// After an over-limit entry, value is still -1, so this branch also runs and its
			// message replaces the row message set above.
			context.setVerifySucced(false);
			context.setVerifyMessage(ResManager.loadKDString("评估值无效，请重新输入。", "SrcScoreCalcScore_1",
					"scm-src-common", new Object[0]));
		}
	}

	// 根据公式计分
	protected BigDecimal getScoreByFormula(BigDecimal value) {
		// Hook for formula scoring. Here it returns the value unchanged, so a negative formula
		// value reaches the validity check in calculateScore.
		return value;
	}
}
