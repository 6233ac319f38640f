/*
 * Keeps the parent's gating in process but skips ranking. Only the ratio and total score
 * calculations run, in that order.
 */
package kd.scm.src.common.negopen.openhandle;

import kd.scm.src.common.calc.SrcGlobalCalcContext;
import kd.scm.src.common.calc.ratio.SrcRatioFacade;
import kd.scm.src.common.calc.total.SrcTotalFacade;

/**
 * 谈判开启-综合评标核心计算:无需排名
 */
public class SrcNegSynthCalculateHandlerNoRank extends SrcNegSynthCalculateHandler {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 执行综合评标核心计算:无需排名
	 */
	@Override
	public void synthCalculate(SrcGlobalCalcContext gcontext,String entityId ,long projectId) {
		SrcRatioFacade.getInstance().calculate(entityId, projectId, gcontext,Boolean.FALSE); //比率
		SrcTotalFacade.getInstance().calculate(entityId, projectId, gcontext,Boolean.FALSE); //总分
	}

}
