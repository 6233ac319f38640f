// Replacement for a sibling module: the bill whose attachments the attachment handlers collect.
package kd.scm.pds.common.attach;

import java.io.Serializable;

import kd.bos.form.IFormView;

public class PdsAttachContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private long billId;

    private IFormView view;

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
