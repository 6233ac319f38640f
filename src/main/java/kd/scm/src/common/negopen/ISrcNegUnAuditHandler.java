/*
 * Extension point run on a freshly built negotiation context when a negotiation is revoked.
 */
package kd.scm.src.common.negopen;

import kd.scm.pds.common.extplugin.IExtendPlugin;

public interface ISrcNegUnAuditHandler extends IExtendPlugin {
    void process(SrcNegOpenContext context);
}
