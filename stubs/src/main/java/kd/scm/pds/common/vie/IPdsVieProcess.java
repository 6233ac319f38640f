// Replacement for a sibling module: one step of a bidding-hall (vie) chain, run on a shared context.
package kd.scm.pds.common.vie;

import kd.scm.pds.common.extplugin.IExtendPlugin;

public interface IPdsVieProcess extends IExtendPlugin {

    void process(PdsVieContext context);
}
