// Replacement for a sibling module: what a validator checks and where it leaves its verdict.
package kd.scm.pds.common.validator;

import java.io.Serializable;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;

public class SrcValidatorData implements Serializable {

    private static final long serialVersionUID = 1L;

    private DynamicObject billObj;

    private OperateOption option = OperateOption.create();

    private boolean succed = true;

    private String message;

    public DynamicObject getBillObj() {
        return billObj;
    }

    public void setBillObj(DynamicObject billObj) {
        this.billObj = billObj;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option == null ? OperateOption.create() : option;
    }

    public boolean isSucced() {
        return succed;
    }

    public void setSucced(boolean succed) {
        this.succed = succed;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
