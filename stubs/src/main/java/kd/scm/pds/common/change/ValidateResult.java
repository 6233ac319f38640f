// Replacement for a sibling module: the outcome of a change validator (successful until set otherwise).
package kd.scm.pds.common.change;

import kd.bos.dataentity.entity.DynamicObject;

public class ValidateResult {

    private boolean success = true;

    private String message;

    private DynamicObject projectObj;

    private DynamicObject chgCompObj;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The bill the change refers to (project, apply or demand). */
    public DynamicObject getProjectObj() {
        return projectObj;
    }

    public void setProjectObj(DynamicObject projectObj) {
        this.projectObj = projectObj;
    }

    /** The changed component data of the change bill. */
    public DynamicObject getChgCompObj() {
        return chgCompObj;
    }

    public void setChgCompObj(DynamicObject chgCompObj) {
        this.chgCompObj = chgCompObj;
    }
}
