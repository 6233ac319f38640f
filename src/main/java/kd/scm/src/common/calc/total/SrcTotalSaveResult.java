/*
 * Saves the context's bill objects and then its purchase-list objects inside one required
 * transaction, skipping either array when it is null or empty. Any failure marks the transaction
 * for rollback and rethrows as a business exception carrying the stack trace.
 */
package kd.scm.src.common.calc.total;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.src.common.calc.SrcCalcContext;

/**
 * @Description: 保存结果
 **/
public class SrcTotalSaveResult implements ISrcTotalResult {

    @Override
    public void process(SrcCalcContext context){
        // 开启事务
        try (TXHandle h = TX.required()) {
            try {
                if (null != context.getBillObjs() && context.getBillObjs().length > 0) {
                    SaveServiceHelper.save(context.getBillObjs());
                }


                if (null != context.getPurlistObjs() && context.getPurlistObjs().length > 0) {
                    SaveServiceHelper.save(context.getPurlistObjs());
                }

            } catch (Exception e) {
                // The rollback is marked before the throw, so the try-with-resources close ends
                // the transaction without keeping the saves made so far.
                h.markRollback();
                throw new KDBizException(ExceptionUtil.getStackTrace(e));
            }
        }
    }
}
