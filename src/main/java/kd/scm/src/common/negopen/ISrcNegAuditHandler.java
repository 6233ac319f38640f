/*
 * Extension point that processes the shared negotiation context when a negotiation bill is
 * confirmed.
 */
package kd.scm.src.common.negopen;

import kd.scm.pds.common.extplugin.IExtendPlugin;

public interface ISrcNegAuditHandler extends IExtendPlugin {
    void process(SrcNegOpenContext context);
}
