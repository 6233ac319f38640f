// Replacement for a sibling module (the tender module): the unaudit step of a tender bill.
package kd.scm.pds.common.tndaudit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Unaudits the context's tender bill when the context asks for "unaudit": the bill goes back to saved ("A"). */
public class TndBillUnauditHandler implements ITndBillAuditHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(TndBillAuditContext context) {
        if ("unaudit".equals(context.getOperationKey())) {
            DynamicObject billObj = context.getBillObj();
            billObj.set("billstatus", "A");
            SaveServiceHelper.save(new DynamicObject[] {billObj});
        }
    }
}
