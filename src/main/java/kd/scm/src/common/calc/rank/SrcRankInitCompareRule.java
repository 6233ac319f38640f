/*
 * Reads the compare configuration and the package scheme from the context and stores normalized
 * ranking parameters back on it, in this order: weight ratios, winner and alternate counts,
 * business base, minimum and maximum scores, then flags and the bid-opening score type.
 * setBaseValue uses the business ratio set by setIndexRatio, so the call order in process matters.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * 初始化寻源评标规则
 */
public class SrcRankInitCompareRule implements ISrcRankInit
{
	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcCalcContext context) {
		setIndexRatio(context);
		setWinerQty(context);
		setBaseValue(context);

		setOtherParam(context);
	}
	
	/**
	 * 获取各项权重系数
	 * @param context
	 */
	protected void setIndexRatio(SrcCalcContext context) {
		BigDecimal ratio_tec = context.getCompareCfgObj().getBigDecimal("ratio_tec");
		// Percent values become fractions through division by 100, e.g. 60 becomes 0.6.
		ratio_tec = ratio_tec.divide(BigDecimal.TEN.multiply(BigDecimal.TEN));
		context.setRatio_tec(ratio_tec);
		
		BigDecimal ratio_oth = context.getCompareCfgObj().getBigDecimal("ratio_oth");
		ratio_oth = ratio_oth.divide(BigDecimal.TEN.multiply(BigDecimal.TEN));
		context.setRatio_oth(ratio_oth);
		
		BigDecimal ratio_biz = context.getCompareCfgObj().getBigDecimal("ratio_biz");
		ratio_biz = ratio_biz.divide(BigDecimal.TEN.multiply(BigDecimal.TEN));
		// If the three ratios add up to zero or less, the business ratio alone is set to 1; the
		// technical and other ratios keep the values read.
		if (ratio_tec.add(ratio_oth).add(ratio_biz).compareTo(BigDecimal.ZERO) <= 0){
			
			ratio_biz = BigDecimal.ONE;
		}
		context.setRatio_biz(ratio_biz);
	}
	
	/**
	 * 获取定标个数
	 * @param context
	 */
	protected void setWinerQty(SrcCalcContext context) {
		// 中标个数
		int winerQty = context.getCompareCfgObj().getInt("winerqty");
		// A winner count of 0 is replaced by 999999, so the count is in effect unlimited.
		if(0 == winerQty) {
			winerQty = 999999;
		}
		context.setWinerQty(winerQty);
		// 备选个数
		int alterQty = context.getCompareCfgObj().getInt("alterqty");
		context.setAlterQty(alterQty);
	}
	
	/**
	 * 设置商务基准分和最低分
	 * @param context
	 */
	protected void setBaseValue(SrcCalcContext context) {
		//获得商务基准分和最低分的系数
		BigDecimal bizBaseScoreRatio = BigDecimal.ZERO;
		BigDecimal bizMinScoreRatio= BigDecimal.ZERO;
		if( context.getSchemeObj() != null) {
			bizBaseScoreRatio = context.getSchemeObj().getBigDecimal("basescoreratio"); 
			bizMinScoreRatio =  context.getSchemeObj().getBigDecimal("minscoreratio"); 
		}
		// A base ratio outside the range (0, 100] falls back to 100.
		if(bizBaseScoreRatio.compareTo(BigDecimal.ZERO) <= 0 || bizBaseScoreRatio.compareTo(BigDecimal.TEN.multiply(BigDecimal.TEN)) > 0) {
			bizBaseScoreRatio = new BigDecimal("100");
		}
		// A minimum ratio above the base ratio is reset to 0.
		if(bizMinScoreRatio.compareTo(bizBaseScoreRatio) > 0){
			bizMinScoreRatio = BigDecimal.ZERO;
		}
		context.setBizBaseScoreRatio(bizBaseScoreRatio);
		context.setBizMinScoreRatio(bizMinScoreRatio);
		
		//设置商务基准分和最低分
		BigDecimal bizBaseScore = context.getCompareCfgObj().getBigDecimal("basescore");
		if (bizBaseScore.compareTo(BigDecimal.ZERO) <= 0) {
			// With no configured base score it is derived, e.g. business ratio 0.6 times base
			// ratio 80 gives 48.
			bizBaseScore = context.getRatio_biz().multiply(context.getBizBaseScoreRatio());
		}
		context.setBizBaseScore(bizBaseScore);
			
		// The maximum is the business ratio as a percent, e.g. 0.6 gives 60.
		BigDecimal bizMaxScore = context.getRatio_biz().multiply(BigDecimal.TEN).multiply(BigDecimal.TEN);
		context.setBizMaxScore(bizMaxScore);
			
		BigDecimal bizMinScore = context.getCompareCfgObj().getBigDecimal("minscore");
		if (bizMinScore.compareTo(BigDecimal.ZERO) <= 0) {
			bizMinScore = context.getRatio_biz().multiply(context.getBizMinScoreRatio());
		}
		// The minimum score is derived the same way, e.g. 0.6 times a minimum ratio of 50 gives
		// 30.
		context.setBizMinScore(bizMinScore);
	}
	
	/**
	 * 其他信息
	 * @param context
	 */
	protected void setOtherParam(SrcCalcContext context) {
		// 是否启用方案 
		context.setIspkgscheme(context.getCompareCfgObj().getBoolean("ispkgscheme"));
		// 是否手工录评分
		context.setManualScore(context.getCompareCfgObj().getBoolean("ismanualscore"));
		// In a temporary calculation, the business score flag on the context is left as it was.
		if(!context.getGlobalContext().isTempCalculate()){
			context.setBizScore(context.getCompareCfgObj().getBoolean("isbizscore"));
		}
		
		// 取开标卡口评分方式
		DynamicObject bidOpenCfgObj = QueryServiceHelper.queryOne("src_bidopen_config", "scoretype", new QFilter[] {new QFilter("id", "=", context.getBillId())});
		if(null != bidOpenCfgObj){
			context.setScoretype(bidOpenCfgObj.getString("scoretype"));
		} else {
			// Without a bid-opening configuration, the score type defaults to "1".
			context.setScoretype("1");
		}					
	}
}
