// Replacement for a sibling module: one step that prepares an early-warning message.
package kd.scm.pds.common.warn;

import kd.scm.pds.common.extplugin.IExtendPlugin;

public interface IPdsEarlyWarnHandler extends IExtendPlugin {

    void process(PdsEarlyWarnContext context);
}
