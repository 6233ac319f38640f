// Replacement for a sibling module: the arguments of a data-dispatch request, sent as JSON.
package kd.scm.common.helper.datahandle;

import java.io.Serializable;

public class PurDataHandleArgs implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sourceBillType;
    private Long taskConfigId;
    private String sourceBillId;
    private String sourceBillResultFiled;
    private String sourceBillkey;

    public String getSourceBillType() {
        return sourceBillType;
    }

    public void setSourceBillType(String sourceBillType) {
        this.sourceBillType = sourceBillType;
    }

    public Long getTaskConfigId() {
        return taskConfigId;
    }

    public void setTaskConfigId(Long taskConfigId) {
        this.taskConfigId = taskConfigId;
    }

    public String getSourceBillId() {
        return sourceBillId;
    }

    public void setSourceBillId(String sourceBillId) {
        this.sourceBillId = sourceBillId;
    }

    public String getSourceBillResultFiled() {
        return sourceBillResultFiled;
    }

    public void setSourceBillResultFiled(String sourceBillResultFiled) {
        this.sourceBillResultFiled = sourceBillResultFiled;
    }

    public String getSourceBillkey() {
        return sourceBillkey;
    }

    public void setSourceBillkey(String sourceBillkey) {
        this.sourceBillkey = sourceBillkey;
    }
}
