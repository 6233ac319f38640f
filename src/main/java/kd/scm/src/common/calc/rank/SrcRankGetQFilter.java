/*
 * Builds the purlist filter stored on the context: rows of this bill that are not discarded, not
 * result "0", not business items and not decided, with an entry status depending on whether the
 * calculation is temporary.
 */
package kd.scm.src.common.calc.rank;

import kd.bos.orm.query.QFilter;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * 构建采购清单过滤条件
 * 
 *
 */
public class SrcRankGetQFilter implements ISrcRankPrepare {

	@Override
	public void process(SrcCalcContext context) {
		QFilter qFilter = new QFilter("project.id", "=", context.getBillId());
		qFilter.and("isdiscarded", "=", "0");
		//不需要评分的物料状态也不参加评分计算
		qFilter.and("result", "!=", "0");
		//不计算商务评分、技术评分及其他评分的物料状态为业务条件,排除
		qFilter.and("isbizitem", "=", "0");
		// A temporary calculation accepts entry status B or C; a normal one accepts only C.
		if(context.getGlobalContext().isTempCalculate()) {
			qFilter.and(new QFilter("entrystatus","=","B").or(new QFilter("entrystatus","=","C")));
		}else {
			qFilter.and("entrystatus", "=", "C");
		}
		// 整项淘汰供应商物料排除
		qFilter.and("isdecision", "=", "0");
		// In per-scheme runs the package filter restricts purlists to the current package.
		if (context.getPackageFilter() != null) {
			qFilter.and(context.getPackageFilter());
		}
		
		context.setPurlistFilter(qFilter);
	}


}
