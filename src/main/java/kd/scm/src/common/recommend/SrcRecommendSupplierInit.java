/*
 * Runs a composite scoring of the project before recommendation, but only when a quoted or
 * selected purchase-list row still lacks an amount or a rank. The calculation goes through
 * SrcRankFacade on "src_compare", and its success flag is copied into the context.
 */
package kd.scm.src.common.recommend;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.src.common.calc.SrcGlobalCalcContext;
import kd.scm.src.common.calc.rank.SrcRankFacade;

/**
 * 推荐供应商（初始化）
 */
public class SrcRecommendSupplierInit implements ISrcRecommendSupplier {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		synthCalculate(context);
	}
	
	/**
	 * 初始化时，进行综合评分
	 */
	protected void synthCalculate(ExtPluginContext context) {
		QFilter qFilter = new QFilter("project", QCP.equals, context.getProjectId());//采购清单
		qFilter.and(new QFilter("entrystatus", QCP.equals, "B").or("entrystatus", QCP.equals, "C"));//已报价，已选定供应商
		// A zero in either amount column or in rank marks a row as not yet scored.
		qFilter.and(new QFilter("locamount", QCP.equals, 0).or("loctaxamount", QCP.equals, 0).or("rank", QCP.equals, 0));
		if(QueryServiceHelper.exists("src_purlistf7", qFilter.toArray())) {//存在任一没有综合评分条件的采购清单
			SrcGlobalCalcContext globalContext = new SrcGlobalCalcContext();
			globalContext.setIsAllowSynthCalc(1);//允许自动综合评分
			globalContext.setTempCalculate(true);
			SrcRankFacade.getInstance().calculate("src_compare", context.getProjectId(), globalContext, true);
			// When no such row exists, nothing runs and the context's success flag keeps its
			// previous value.
			context.setSucced(globalContext.isSucced());
		}
	}
}
