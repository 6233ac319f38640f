/*
 * Loads one score row into the shared score context before scoring. process first writes default
 * values, then copies the row's values and derives the figures that SrcScoreCalcScore reads:
 * property, ratios, scorer weight and entered value. Because the defaults come first, a context
 * with no current row is left with score -1 and with its calculation and scored flags set to
 * false.
 */
package kd.scm.src.common.score.process;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * <p>评分计算前准备数据</p>
 * 
 */
public class SrcScoreCalcPrepare implements ISrcScoreCalcPrepare {

	/**
	 * <p>计算前准备数据</p>
	 * 
	 * @param context
	 *            评分上下文
	 */
	@Override
	public void process(SrcScoreContext context) {
		prepareDefaultValue(context);
		prepareCalcData(context);
	}

	/**
	 * <p>准备默认值</p>
	 * 
	 * @param context
	 *            评分上下文
	 */
	protected void prepareDefaultValue(SrcScoreContext context) {

		// 计算成功
		context.setCalcSucced(false);

		// 评分成功
		context.setScorerScored(false);

		// 一票否决
		context.setScorerVeto("9");

		// 得分 默认为-1
		context.setScore(BigDecimal.valueOf(-1));

		// 本评委得分
		context.setScorerScore(BigDecimal.ZERO);
	}

	/**
	 * <p>准备计算数据</p>
	 * 
	 * @param context
	 *            评分上下文
	 */
	protected void prepareCalcData(SrcScoreContext context) {
		DynamicObject scoreRow = context.getCurrentScoreRow();
		// With no current row the method returns early, and the defaults written just before stay
		// in place.
		if (scoreRow == null) {
			return;
		}
		String property = scoreRow.getString("index.property");
		context.setProperty(property);

		// 是否公式
		boolean isFormula = scoreRow.getBoolean("index.isformula");
		context.setFormula(isFormula);

		// 计分方式
		String scoreMethod = PdsCommonUtils.object2String(scoreRow.get("index.scoremethod"),
				"1");
		context.setScoreMethod(scoreMethod);

		// 方案分值
		BigDecimal schemeScore = BigDecimal.valueOf(100L);
		// Only scoring method "3" takes its base from the index's scheme score, and a zero or
		// negative scheme score falls back to 100. Methods "1" and "2" always use 100.
		if ("3".equals(scoreMethod)) {
			schemeScore = scoreRow.getBigDecimal("index.schemescore");
			if (schemeScore.compareTo(BigDecimal.ZERO) <= 0) {
				schemeScore = BigDecimal.valueOf(100L);
			}
		}

		// 类别比例
		BigDecimal classRatio = scoreRow.getBigDecimal("indexweight").divide(schemeScore, 10,
				BigDecimal.ROUND_HALF_DOWN);
		// classRatio is indexweight divided by the base to 10 places, e.g. weight 30 over 100
		// gives 0.3000000000. A zero result is replaced by 1.
		if (classRatio.compareTo(BigDecimal.ZERO) == 0) {
			classRatio = BigDecimal.ONE;
		}
		context.setClassRatio(classRatio);

		// 因素分值
		BigDecimal indexScore = scoreRow.getBigDecimal("index.score");
		context.setIndexScore(indexScore);

		// 因素比例
		BigDecimal indexRatio = BigDecimal.ONE;
		// Method "1" treats the index score as a percentage, e.g. score 20 gives 0.2. Methods "2"
		// and "3" use 1, and any other code keeps the initial 1.
		switch (scoreMethod) {
			case "1":
				indexRatio = indexScore.divide(BigDecimal.valueOf(100L));
				break;
			case "2":
				indexRatio = BigDecimal.ONE;
				break;
			case "3":
				indexRatio = BigDecimal.ONE;
				break;
		}
		context.setIndexRatio(indexRatio);

		// 评委比例
		BigDecimal scorerRatio = indexRatio.multiply(classRatio);
		if (scorerRatio.compareTo(BigDecimal.ZERO) == 0) {

		}
		context.setScorerRatio(scorerRatio);

		// 评委权重
		BigDecimal scorerWeight = scoreRow.getBigDecimal("scorerweight")
				.divide(BigDecimal.TEN.multiply(BigDecimal.TEN));
		// The scorer weight is a percentage, e.g. 50 becomes 0.5. A zero or negative weight counts
		// as 1.
		if (scorerWeight.compareTo(BigDecimal.ZERO) <= 0) {
			scorerWeight = BigDecimal.ONE;
		}
		context.setScorerWeight(scorerWeight);

		// 初始数据
		String txtValue = scoreRow.getString("value");
		context.setTxtValue(txtValue);
		// A null or empty text value counts as 0. Any other text must parse as a number, or the
		// BigDecimal constructor throws NumberFormatException.
		BigDecimal value = txtValue == null ? BigDecimal.ZERO
				: txtValue.length() <= 0 ? BigDecimal.ZERO : new BigDecimal(txtValue);

		context.setValue(value);
		String note = scoreRow.getString("note");
		context.setNote(note);

		// 区间上下限
		BigDecimal lowValue = (BigDecimal) scoreRow.get("index.lowvalue");
		context.setLowValue(lowValue);
		BigDecimal hightValue = (BigDecimal) scoreRow.get("index.hightvalue");
		context.setHightValue(hightValue);

		// For method "1", calcValue scales the entry by index score/100 and sbValue records the
		// working. For example, value 80 with index score 20 gives calcValue 16.0 and the text
		// 80×20/100=16.00. Other methods keep the raw value and only its text.
		StringBuilder sbValue = new StringBuilder().append(value);
		BigDecimal calcValue = value;
		if ("1".equals(context.getScoreMethod())) {
			calcValue = value.multiply(indexScore.divide(BigDecimal.TEN).divide(BigDecimal.TEN));

			sbValue.append('×');
			sbValue.append(String.valueOf(indexScore.setScale(0, BigDecimal.ROUND_HALF_UP)));
			sbValue.append("/100=");
			sbValue.append(String.valueOf(calcValue.setScale(2, BigDecimal.ROUND_HALF_UP)));
		}
		context.setSbValue(sbValue);
		context.setCalcValue(calcValue);
	}
}
