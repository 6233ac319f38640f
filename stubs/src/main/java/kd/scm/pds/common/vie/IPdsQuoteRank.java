// Replacement for a sibling module: loads the bidding quotes and ranks them into the context.
package kd.scm.pds.common.vie;

import kd.scm.pds.common.extplugin.IExtendPlugin;

public interface IPdsQuoteRank extends IExtendPlugin {

    IPdsQuoteRank getData(PdsVieContext context);

    void rankData(PdsVieContext context);
}
