/*
 * Dynamic initialisation step. It first gets a map of bids already used per purchase-list item,
 * then passes that map to PdsVieHelper, which sets the remaining bid counts item by item.
 */
package kd.scm.src.common.vie;

import java.util.Map;

import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 剩余竞价次数
 *
 */
public class SrcVieInitRestOfBidCount implements ISrcVieInitDynamic {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsVieContext context) {
        // 已经竞价次数信息由品目来计算
        Map<String, Integer> hasBidCountMap = PdsVieHelper.getHasBidCountMapByPurlist(context);
        // 剩余竞价次数按品目分.
        PdsVieHelper.setRestBidCountByPurlist(context, hasBidCountMap);
    }

}
