/*
 * Result stage that saves, in one transaction, the purchase list rows, winning suppliers and
 * signing suppliers held in the context. Any group that is null or empty is skipped.
 */
package kd.scm.src.common.calc.ratio;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * @description 保存结果数据
 */
public class SrcRatioSaveResult implements ISrcRatioResult {

	@Override
	public void process(SrcCalcContext context) {
		// 启用事务
		try (TXHandle h = TX.required()) {
			try {
				// 保存采购清单
				if (null != context.getPurlistObjs() && context.getPurlistObjs().length > 0) {
					SaveServiceHelper.save(context.getPurlistObjs());
				}

				// 保存中标供应商
				if (context.getWinSupplierObjs() != null && context.getWinSupplierObjs().length > 0) {
					SaveServiceHelper.save(context.getWinSupplierObjs());
				}

				// 保存签约供应商
				if (context.getSignSupplierObjs() != null && context.getSignSupplierObjs().length > 0) {
					SaveServiceHelper.save(context.getSignSupplierObjs());
				}

			} catch (Exception e) {
				// Any failure marks the transaction for rollback, undoing earlier saves in this
				// block, and the stack trace is rethrown inside a KDBizException.
				h.markRollback();
				throw new KDBizException(ExceptionUtil.getStackTrace(e));
			}
		}
	}

}
