/*
 * Resets the ranking scratch fields on the context to null so each package scheme run starts from
 * empty accumulated lists, maps and loaded objects.
 */
package kd.scm.src.common.calc.rank;

import kd.scm.src.common.calc.SrcCalcContext;

/**
 * 清空上下文临时数据
 * 
 *
 */
public class SrcRankClearContext implements ISrcRankInit {

	@Override
	public void process(SrcCalcContext context) {
		context.setRankGKeySet(null);
		context.setRankValueMap(null);
		context.setRankCountMap(null);
		context.setRankQtyMap(null);
		context.setRankGValueMap(null);
		context.setAssessList(null);
		context.setAssessArray(null);
		context.setAllAssessList(null);
		context.setManualScoreList(null);
		context.setAllManualScoreList(null);
		context.setWinSupplierObjs(null);
		context.setSignSupplierObjs(null);
		context.setCompareCfgObjs(null);
		context.setPkgAmountObjs(null);
		context.setPurlistList(null);

		// Ratio and weight maps are cleared too, so the next scheme reloads its own settings.
		context.setRatioMap(null);
		context.setWeightMap(null);
	}

}
