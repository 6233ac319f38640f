/*
 * Persists the ranking results held in the context inside one transaction: assessment rows, manual
 * score rows, purchase list rows, package amount objects and compare config objects. Each is saved
 * only when it is non-null and non-empty. Any exception marks the transaction for rollback and is
 * rethrown as a business exception carrying the stack trace text.
 */
package kd.scm.src.common.calc.rank;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.src.common.calc.SrcCalcContext;

public class SrcRankSaveResult implements ISrcRankResult {

	@Override
	public void process(SrcCalcContext context) {
		try (TXHandle h = TX.required()) {
			try {
				saveResult(context);
			} catch (Exception e) {
				// Rollback is marked before rethrowing so the saves already made in this handle
				// are undone with the failing one.
				h.markRollback();
				throw new KDBizException(ExceptionUtil.getStackTrace(e));
			}
		}
	}

	/**
	 * Skipping null or empty collections avoids save calls with empty arrays.
	 */
	protected void saveResult(SrcCalcContext context) {
		if(context.getAllAssessList()!=null && context.getAllAssessList().size()>0) {
			// 排名计算结果表
			SaveServiceHelper.save(
					context.getAllAssessList().toArray(new DynamicObject[context.getAllAssessList().size()]));
		}
		if(context.getAllManualScoreList()!=null && context.getAllManualScoreList().size()>0) {
			// 手工评分表
			SaveServiceHelper
					.save(context.getAllManualScoreList().toArray(new DynamicObject[context.getAllManualScoreList().size()]));
		}
		if(context.getPurlistList()!=null &&context.getPurlistList().size() > 0) {
			// 采购清单数据
			SaveServiceHelper.save(context.getPurlistList().toArray(new DynamicObject[context.getPurlistList().size()]));
		}
		if (context.getPkgAmountObjs() != null && context.getPkgAmountObjs().length > 0) {
			// 标段投标金额元数据
			SaveServiceHelper.save(context.getPkgAmountObjs());
		}
		if (context.getCompareCfgObjs() != null && context.getCompareCfgObjs().length > 0) {
			// 比价配置数据
			SaveServiceHelper.save(context.getCompareCfgObjs());
		}
	}
}
