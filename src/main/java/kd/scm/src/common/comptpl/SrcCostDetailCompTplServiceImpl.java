/*
 * For calculate, the cost analysis form first saves all components and cancels the calculation if
 * that save fails. Any other operation goes to the base handler, which calculate never reaches.
 */
package kd.scm.src.common.comptpl;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;

/**
 * @description 询价成本分析表
 */
public class SrcCostDetailCompTplServiceImpl extends PdsCompTplServiceImpl {

    @Override
    public void beforeDoOperation(PdsCompTplContext context) {
        this.initParam(context);
        BeforeDoOperationEventArgs beforeDoOperation = context.getBeforeDoOperationEventArgs();
        String opKey = ((AbstractOperate) beforeDoOperation.getSource()).getOperateKey();
        switch (opKey) {
            case "calculate":
                // A failed component save stops the calculation, so it does not run on unsaved
                // component data.
                boolean isSuccess = doOperation("save");
                if (!isSuccess) {
                    beforeDoOperation.setCancel(true);
                }
                break;
            default:
                super.beforeDoOperation(context);
                break;
        }
    }

}
