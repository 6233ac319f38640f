// Replacement for a sibling module: a scheduled sourcing task.
package kd.scm.pds.common.task;

import kd.scm.pds.common.extplugin.IExtendPlugin;

public interface IPdsAutoTaskExecutor extends IExtendPlugin {

    void execute(PdsAutoTaskContext taskContext);
}
