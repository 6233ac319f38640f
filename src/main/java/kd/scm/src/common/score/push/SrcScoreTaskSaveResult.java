/*
 * Persists everything the push steps accumulated on the context in one transaction: index objects,
 * score tasks, technical summaries, tender suppliers and the score configurations whose entry
 * status was changed. If any save throws, the context is marked failed with the exception message
 * and the transaction is marked for rollback, so earlier saves in the batch are undone. A business
 * exception carrying the stack trace is then thrown to the caller.
 */
package kd.scm.src.common.score.push;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreTaskContext;

/**
 * 保存业务对象
 *
 */
public class SrcScoreTaskSaveResult implements ISrcScoreTaskPush {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcScoreTaskContext context) {
		// 保存数据
		saveScoreTask(context);
	}

	protected void saveScoreTask(SrcScoreTaskContext context) {
		try (TXHandle tx = TX.required()) {
			try {
				PdsCommonUtils.saveDynamicObjects(context.getAllIndexObjs());
				PdsCommonUtils.saveDynamicObjects(context.getAllScoreTaskObjs());// 保存评标任务
				PdsCommonUtils.saveDynamicObjects(context.getAllTecSumObjs());
				PdsCommonUtils.saveDynamicObjects(context.getAllTenderSuppliers());// 保存投标供应商
				PdsCommonUtils.saveDynamicObjects(context.getConfigObjs());// 修改评标设置状态
			} catch (Exception e) {
				context.setSucced(false);
				context.setMessage(e.getMessage());
				tx.markRollback();
				throw new KDBizException(ExceptionUtil.getStackTrace(e));
			}
		}
	}

}
