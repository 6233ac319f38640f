// Replacement for a sibling module: the notice template being filled: its entity, bill and parameters.
package kd.scm.pds.common.noticetpl.context;

import java.io.Serializable;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;

public class PdsNoticeTplContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityKey;
    private DynamicObject billObj;
    private Map<String, Object> paramMap;

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public DynamicObject getBillObj() {
        return billObj;
    }

    public void setBillObj(DynamicObject billObj) {
        this.billObj = billObj;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }
}
