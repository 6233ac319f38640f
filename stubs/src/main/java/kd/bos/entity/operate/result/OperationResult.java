// Stand-in for the host platform: the outcome of an operation (success flag, ids, messages).
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.interaction.InteractionContext;

public class OperationResult {

    private boolean success = true;

    private String message;

    private final List<Object> successPkIds = new ArrayList<>();

    private final List<String> errors = new ArrayList<>();

    private InteractionContext interactionContext;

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

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /** Records an error and marks the result failed. */
    public void addError(String error) {
        errors.add(error);
        success = false;
    }

    /**
     * Errors are plain strings in this stub, whereas the platform returns structured operate-info
     * objects here.
     */
    public List<String> getAllErrorOrValidateInfo() {
        return errors;
    }

    public InteractionContext getInteractionContext() {
        return interactionContext;
    }

    public void setInteractionContext(InteractionContext interactionContext) {
        this.interactionContext = interactionContext;
    }
}
