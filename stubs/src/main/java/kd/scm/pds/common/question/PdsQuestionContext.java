// Replacement for a sibling module: shared state of one question-bill action (page, field change, F7, save, reply).
package kd.scm.pds.common.question;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;

/** origin: "1" the purchaser's side (src_ forms), "2" the supplier's side (tnd_ forms). */
public class PdsQuestionContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private IFormView view;
    private DynamicObject billObj;
    private String entityId;
    private String origin;
    private String operationKey;
    private Map<String, Object> paramMap = new HashMap<>();
    private PropertyChangedArgs proChgArgs;
    private BeforeF7SelectEvent beforeF7Evt;
    private String message;
    private boolean succed = true;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public DynamicObject getBillObj() {
        return billObj;
    }

    public void setBillObj(DynamicObject billObj) {
        this.billObj = billObj;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public PropertyChangedArgs getProChgArgs() {
        return proChgArgs;
    }

    public void setProChgArgs(PropertyChangedArgs proChgArgs) {
        this.proChgArgs = proChgArgs;
    }

    public BeforeF7SelectEvent getBeforeF7Evt() {
        return beforeF7Evt;
    }

    public void setBeforeF7Evt(BeforeF7SelectEvent beforeF7Evt) {
        this.beforeF7Evt = beforeF7Evt;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSucced() {
        return succed;
    }

    public void setSucced(boolean succed) {
        this.succed = succed;
    }
}
