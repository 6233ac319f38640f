// Replacement for a sibling module: a check run on a bill; it clears succed and sets a message to fail.
package kd.scm.pds.common.validator;

import kd.scm.pds.common.extplugin.IExtendPlugin;

public interface ISrcValidator extends IExtendPlugin {

    void validate(SrcValidatorData validatorData);
}
