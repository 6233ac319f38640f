// Stand-in for the host platform: an operation of a form, named by its key.
package kd.bos.form.operate;

import kd.bos.form.IFormView;

public abstract class AbstractOperate {

    private final String operateKey;

    private final IFormView view;

    protected AbstractOperate(String operateKey, IFormView view) {
        this.operateKey = operateKey;
        this.view = view;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
