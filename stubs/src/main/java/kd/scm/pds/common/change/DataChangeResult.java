// Replacement for a sibling module: the outcome of running a change bill (validation, then handling).
package kd.scm.pds.common.change;

public class DataChangeResult {

    private ValidateResult validateResult;

    private HandleResult handleResult;

    public ValidateResult getValidateResult() {
        return validateResult;
    }

    public void setValidateResult(ValidateResult validateResult) {
        this.validateResult = validateResult;
    }

    /** Null when validation failed, so no handler ran. */
    public HandleResult getHandleResult() {
        return handleResult;
    }

    public void setHandleResult(HandleResult handleResult) {
        this.handleResult = handleResult;
    }
}
