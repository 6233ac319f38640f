/*
 * On a supplier-submission flag, clears the flag and rebuilds the static hall data only when the
 * per-purlist bid count map has more entries than the grid has rows.
 */
package kd.scm.src.common.vie;

import java.util.Map;

import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 刷新竞价大厅
 *
 *
 */
public class SrcVieCDByRefreshVieHall implements ISrcVieCDByRefresh {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsVieContext context) {
        refreshVieHall(context);
    }

    public void refreshVieHall(PdsVieContext context) {
        if (PdsVieHelper.isSupplierCommitData(context)) {
            // 刷新竞价大厅
            PdsVieHelper.setSupplierCommitData(context, "0");

            Integer vieCount = context.getView().getModel().getEntryRowCount("entryentity");
            Map<String, Integer> hasBidCountMap = PdsVieHelper.getHasBidCountMapByPurlist(context);
            // For example, 3 grid rows and 4 map entries trigger a rebuild. With 3 or fewer
            // entries, or a null map, only the flag is cleared.
            if (null != hasBidCountMap && hasBidCountMap.size() > vieCount) {
                SrcVieFacade.initVieStatic(context);
            }
        }
    }
}
