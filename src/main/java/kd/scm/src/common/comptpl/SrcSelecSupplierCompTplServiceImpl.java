/*
 * Loads the template parameters from the context and then hands every operation, submit included,
 * to the inherited before-operation handling, because both switch branches make the same call.
 */
package kd.scm.src.common.comptpl;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.comptpl.PdsCompTplContext;
import kd.scm.pds.common.comptpl.PdsCompTplServiceImpl;

public class SrcSelecSupplierCompTplServiceImpl extends PdsCompTplServiceImpl {

    @Override
    public void beforeDoOperation(PdsCompTplContext context) {
        initParam(context);
        final BeforeDoOperationEventArgs beforeDoOperation = context.getBeforeDoOperationEventArgs();
        // The cast expects the event source to be an AbstractOperate.
        final String opKey = ((AbstractOperate) beforeDoOperation.getSource()).getOperateKey();
        switch (opKey) {
            case "submit":
                super.beforeDoOperation(context);
                break;
            default:
                super.beforeDoOperation(context);
                break;
        }
    }
}
