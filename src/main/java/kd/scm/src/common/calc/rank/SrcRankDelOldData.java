/*
 * Deletes previously stored results before new ones are saved: ranking rows of the bill, limited
 * to the package group in scheme runs, and manual score rows outside the purlists just scored.
 */
package kd.scm.src.common.calc.rank;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * 删除已存在的结果数据
 * 
 * 
 */
public class SrcRankDelOldData implements ISrcRankResult {

	@Override
	public void process(SrcCalcContext context) {
		// 删除已经存在的排名结果(分包时是以项目+包的方式,全程一起时是以项目方式)
		this.deleteBidassess(context);
		// 删除人工评分明细
		this.deleteManualscore(context);
	}

	/**
	 * 删除已经存在的排名结果
	 * 
	 * @param context
	 */
	protected void deleteBidassess(SrcCalcContext context) {
		// The pkggroup condition is added only when a package filter is set, i.e. in per-scheme
		// runs. Otherwise all of the bill's result rows are removed.
		QFilter qFilter = new QFilter("billid", "=", context.getBillId());
		if (context.getPackageFilter() != null)
			qFilter.and("pkggroup", "=", context.getPkgGroupId());
		DeleteServiceHelper.delete("src_bidassess_biz", new QFilter[] { qFilter });
	}

	/**
	 * 删除人工评分明细
	 * 
	 * @param context
	 */
	protected void deleteManualscore(SrcCalcContext context) {
		// When no manual scores were accumulated, no manual score rows are deleted.
		if (context.getAllManualScoreList() == null)
			return;

		// Purlist ids are gathered from every group's accumulated manual scores; duplicates
		// collapse in the set.
		Set<Long> purlistIds = new HashSet<>(context.getAllManualScoreList().size());
		context.getAllManualScoreList().forEach(e -> purlistIds.add(e.getLong("purlist_id")));

		// Deletes this bill's manual score rows whose purlist is not among the collected ones.
		QFilter qfilter = new QFilter("billid", "=", context.getBillId());
		qfilter.and("purlist", "not in", purlistIds);

		DeleteServiceHelper.delete("src_manualscore_meta", qfilter.toArray());
	}
}
