// Replacement for a sibling module: a change validator, named by class in a change condition.
package kd.scm.pds.common.change;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.util.TemplateUtil;

public interface IDataValidateService extends Serializable {

    ValidateResult validate(ValidateEvent validateEvent);

    /** Marks the result failed with the message and gives it back. */
    default ValidateResult getUnSuccedResult(ValidateResult result, String message) {
        result.setSuccess(false);
        result.setMessage(message);
        return result;
    }

    /** The change bill's component data: the one the caller passed in params, else the stored one. */
    default DynamicObject getCompObj(ValidateEvent event, String compKey) {
        Object compObj = event.getParams() == null ? null : event.getParams().get(compKey);
        return compObj instanceof DynamicObject ? (DynamicObject) compObj : TemplateUtil.getCompData(event.getObj(), compKey);
    }
}
