/*
 * Mutable holder for one index entry and its score task while a commit runs.
 * SrcScoreHandleManIndex reads the index fields, the deduct and threshold flags and the expert
 * count, then adds to sumScore and sumWeightScore. SrcScoreHandleScoreStatus reads the scored
 * flags and both totals. Only indexChangeSet starts with a value; the BigDecimal totals start
 * null.
 */
package kd.scm.src.common.score.result;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 指标评分处理上下文信息
 *
 */
public class SrcScoreHandleContext {

	/* 是否部分评分 */
	private boolean partScored;
	/* 是否评分完整，区别是否部分评分 */
	private boolean allScored;
	/* 指标是否评分 */
	private boolean indexScored;
	/* 指标评分 */
	private BigDecimal indexManScore;
	/* 指标否决等级 */
	private String indexVeto;
	/* 指标分录实体对象 */
	private DynamicObject indexObj;
	/* 指标权重 */
	private BigDecimal indexWeight;
	/* 是否扣分指标 */
	private boolean deduct;
	/* 扣分和减分任务的计分类型：1-扣分区间上限  2-扣分区间下限 3-百分制 */
	private String scoreType;
	/* 计算公式 */
	private boolean formula;
	/* 评分任务的用户权重总分 */
	private BigDecimal sumScore;
	/* 评分任务对象 */
	private DynamicObject scoreTaskObj;
	/* 选取最小值 指标数量 */
	private int minValueNum;
	/* 选取最大值 指标数量 */
	private int maxValueNum;
	/* 用户参评人数 */
	private int expertCount;
	/* 是否自动计算门限值 */
	private boolean isAutoCalcThreshold;
	/* 用户有效评分数 */
	private int validExpertCount;
	/* 修改过门限值的指标的id集合 */
	private Set<Long> indexChangeSet = new HashSet<>();
	/* 用户总分 */
	private BigDecimal sumWeightScore;
	/* 是否是资格预审项目 */
	private boolean isEvaluate;

	public boolean isPartScored() {
		return partScored;
	}

	public void setPartScored(boolean partScored) {
		this.partScored = partScored;
	}

	/**
	 * SrcScoreHandleScoreStatus tests this before isPartScored, so when both are true the task is
	 * marked fully scored.
	 */
	public boolean isAllScored() {
		return allScored;
	}

	public void setAllScored(boolean allScored) {
		this.allScored = allScored;
	}

	public boolean isIndexScored() {
		return indexScored;
	}

	public void setIndexScored(boolean indexScored) {
		this.indexScored = indexScored;
	}

	public BigDecimal getIndexManScore() {
		return indexManScore;
	}

	public void setIndexManScore(BigDecimal indexManScore) {
		this.indexManScore = indexManScore;
	}

	/**
	 * SrcScoreHandleManIndex ignores null and "9", and otherwise keeps whichever code sorts lower
	 * as a string.
	 */
	public String getIndexVeto() {
		return indexVeto;
	}

	public void setIndexVeto(String indexVeto) {
		this.indexVeto = indexVeto;
	}

	public DynamicObject getIndexObj() {
		return indexObj;
	}

	public void setIndexObj(DynamicObject indexObj) {
		this.indexObj = indexObj;
	}

	public BigDecimal getIndexWeight() {
		return indexWeight;
	}

	public void setIndexWeight(BigDecimal indexWeight) {
		this.indexWeight = indexWeight;
	}

	/**
	 * When true, SrcScoreHandleManIndex stores the negated manual score.
	 */
	public boolean isDeduct() {
		return deduct;
	}

	public void setDeduct(boolean deduct) {
		this.deduct = deduct;
	}

	/**
	 * Null until set; SrcScoreHandleManIndex adds to it directly, so a caller must seed it, for
	 * example with zero, before the first index is handled.
	 */
	public BigDecimal getSumScore() {
		return sumScore;
	}

	public void setSumScore(BigDecimal sumScore) {
		this.sumScore = sumScore;
	}

	public DynamicObject getScoreTaskObj() {
		return scoreTaskObj;
	}

	public void setScoreTaskObj(DynamicObject scoreTaskObj) {
		this.scoreTaskObj = scoreTaskObj;
	}

	public String getScoreType() {
		return scoreType;
	}

	public void setScoreType(String scoreType) {
		this.scoreType = scoreType;
	}

	public boolean isFormula() {
		return formula;
	}

	public void setFormula(boolean formula) {
		this.formula = formula;
	}

	public int getMinValueNum() {
		return minValueNum;
	}

	public void setMinValueNum(int minValueNum) {
		this.minValueNum = minValueNum;
	}

	public int getMaxValueNum() {
		return maxValueNum;
	}

	public void setMaxValueNum(int maxValueNum) {
		this.maxValueNum = maxValueNum;
	}

	public int getExpertCount() {
		return expertCount;
	}

	public void setExpertCount(int expertCount) {
		this.expertCount = expertCount;
	}

	public boolean isAutoCalcThreshold() {
		return isAutoCalcThreshold;
	}

	public void setAutoCalcThreshold(boolean isAutoCalcThreshold) {
		this.isAutoCalcThreshold = isAutoCalcThreshold;
	}

	/**
	 * The automatic threshold is computed only when this count is above zero, which also keeps its
	 * count * 2 divisor non-zero.
	 */
	public int getValidExpertCount() {
		return validExpertCount;
	}

	public void setValidExpertCount(int validExpertCount) {
		this.validExpertCount = validExpertCount;
	}

	/**
	 * Returns the held set itself, so ids added through this getter land in the context.
	 */
	public Set<Long> getIndexChangeSet() {
		return indexChangeSet;
	}

	/**
	 * The replacement set must not be null, because SrcScoreHandleManIndex adds to it without a
	 * check.
	 */
	public void setIndexChangeSet(Set<Long> indexChangeSet) {
		this.indexChangeSet = indexChangeSet;
	}

	/**
	 * Sum of each handled index's index.score. SrcScoreHandleScoreStatus compares it with the
	 * scheme total to rescale the sum.
	 */
	public BigDecimal getSumWeightScore() {
		return sumWeightScore;
	}

	public void setSumWeightScore(BigDecimal sumWeightScore) {
		this.sumWeightScore = sumWeightScore;
	}

	public boolean isEvaluate() {
		return isEvaluate;
	}

	public void setEvaluate(boolean isEvaluate) {
		this.isEvaluate = isEvaluate;
	}

}
