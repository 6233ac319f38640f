// Replacement for a sibling module: loads, ranks and shows the bidding quotes on the hall page.
package kd.scm.pds.common.vie;

import kd.scm.pds.common.extplugin.IExtendPlugin;

public interface IPdsQuoteRefresh extends IExtendPlugin {

    IPdsQuoteRefresh getData(PdsVieContext context);

    IPdsQuoteRefresh handleData(PdsVieContext context);

    void refreshData(PdsVieContext context);
}
