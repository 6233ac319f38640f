// Replacement for a sibling module: the outcome of a change handler (successful until set otherwise).
package kd.scm.pds.common.change;

public class HandleResult {

    private boolean success = true;

    private String message;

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
}
