/*
 * Handles a countdown tick. It reloads the dynamic bidding data and, while the status is bidding,
 * rebuilds the static data after a supplier submission when the purlist mode is "1" or "2", then
 * refreshes the ranks. The view's auto-refresh interval is reset from the context in every status.
 */
package kd.scm.src.common.vie;

import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 倒计时刷新
 *
 */
public class SrcVieCDByRefresh implements ISrcVieCDByRefresh {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsVieContext context) {
        SrcVieFacade.initVieDynamic(context);

        if (SrcVieStatusEnums.BIDDING.getValue().equals(context.getBidStatus())) {
            if ("1".equals(context.getVie_purlist()) || "2".equals(context.getVie_purlist())) {
                if (PdsVieHelper.isSupplierCommitData(context)) {
                    // 供应商有新提交时重新初始化静态信息，并复位提交标识
                    SrcVieFacade.initVieStatic(context);
                    // Resetting the flag to "0" stops later ticks from rebuilding again until a
                    // supplier submits anew.
                    PdsVieHelper.setSupplierCommitData(context, "0");
                }
            }
            SrcVieFacade.refreshRank(context);
        }

        // This runs outside the bidding branch, so the interval is reapplied even after bidding
        // has stopped.
        PdsVieHelper.setAutoRefreshTimes(context.getView(), context.getSrcRefreshTimes());
    }
}
