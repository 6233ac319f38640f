/*
 * Dynamic initialisation step that refreshes the remaining bidding time held in the context
 * through PdsVieHelper.setRestOfTime.
 */
package kd.scm.src.common.vie;

import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 剩余竞价时间
 *
 */
public class SrcVieInitRemainTime implements ISrcVieInitDynamic {

    @Override
    public void process(PdsVieContext context) {
        PdsVieHelper.setRestOfTime(context);
    }
}
