/*
 * Reruns the comprehensive evaluation for the project on the src_compare entity during the open
 * stage: rank first, then ratio, then total score. It does nothing when the project id is 0. It
 * also does nothing unless the extension filter matches this handler's class name for the
 * project's source type and flow. Subclasses can change the calculation steps by overriding
 * synthCalculate.
 */
package kd.scm.src.common.negopen.openhandle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.src.common.calc.SrcGlobalCalcContext;
import kd.scm.src.common.calc.rank.SrcRankFacade;
import kd.scm.src.common.calc.ratio.SrcRatioFacade;
import kd.scm.src.common.calc.total.SrcTotalFacade;
import kd.scm.src.common.negopen.ISrcNegOpenHandler;
import kd.scm.src.common.negopen.SrcNegOpenContext;

/**
 * 谈判开启-综合评标核心计算:排名、比率、总分
 */
public class SrcNegSynthCalculateHandler implements ISrcNegOpenHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * 谈判开启-综合评标核心计算:排名、比率、总分
	 */
	@Override
	public void process(SrcNegOpenContext context) {
		// A project id of 0 means there is no project, so nothing is loaded or calculated.
		if(context.getProjectId()==0L)return;
		DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(context.getProjectId(), "src_compare");
		
		ExtFilterContext extContext = new ExtFilterContext();
		extContext.setProjectObj(projectObj);
		extContext.setBillObj(projectObj);
		// The loaded project object fills both the project and the bill slots of the filter
		// context.
		boolean isSynthCalculate = ExtFilterUtils.isMatchSourceTypeAndSourceFlow(extContext, this.getClass().getName(), ISrcNegOpenHandler.class.getSimpleName());
		
		if(isSynthCalculate){
			synthCalculate(new SrcGlobalCalcContext() , "src_compare" ,  context.getProjectId());
		}
	}
	
	/**
	 * 执行综合评标核心计算:排名、比率、总分
	 */
	public void synthCalculate(SrcGlobalCalcContext gcontext,String entityId ,long projectId) {
		// Rank runs with a true flag, and ratio and total follow with false. All three share the
		// single fresh calculation context passed in.
		SrcRankFacade.getInstance().calculate(entityId, projectId,gcontext,Boolean.TRUE); //排名
		SrcRatioFacade.getInstance().calculate(entityId, projectId, gcontext,Boolean.FALSE); //比率
		SrcTotalFacade.getInstance().calculate(entityId, projectId, gcontext,Boolean.FALSE); //总分
		
	}
}
