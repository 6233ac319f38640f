// Replacement for a sibling module: one step of auditing or unauditing a tender bill.
package kd.scm.pds.common.tndaudit;

import kd.scm.pds.common.extplugin.IExtendPlugin;

public interface ITndBillAuditHandler extends IExtendPlugin {

    void process(TndBillAuditContext context);
}
