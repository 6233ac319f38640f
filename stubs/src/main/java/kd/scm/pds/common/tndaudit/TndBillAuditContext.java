// Replacement for a sibling module: the tender bill and operation handed to tender-audit handlers.
package kd.scm.pds.common.tndaudit;

import java.io.Serializable;
import kd.bos.dataentity.entity.DynamicObject;

public class TndBillAuditContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private DynamicObject billObj;
    private String operationKey;

    public DynamicObject getBillObj() {
        return billObj;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setBillObj(DynamicObject billObj) {
        this.billObj = billObj;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }
}
