/*
 * For a payment-confirmation bill, gives the shared base class the supplier persons listed on the
 * bill and the business partner of its supplier, keyed by the bill's project id.
 */
package kd.scm.src.common.event;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.common.util.BizPartnerUtil;

/**
 * 付款确认消息，发送给单据上的供应商人员
 */
public class SrcPayMentConfirmSendMeg extends SrcAbstractCommonSendMessage {

    @Override
    public void getSpecialSupUserIds(DynamicObject obj, Set<Long> bizPartnerIds, Set<Long> specialSupUserIds) {

        DynamicObjectCollection supUserDyns = obj.getDynamicObjectCollection("supplieruser");
        // A null or empty person list only skips this loop, so the supplier's partner is still
        // added below.
        if (supUserDyns != null && !supUserDyns.isEmpty()) {
            for (DynamicObject supUserDyn : supUserDyns) {
                long supUserId = supUserDyn.getLong("fbasedataid.id");
                specialSupUserIds.add(supUserId);
            }
        }
        // 添加供应商信息
        bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(obj.getLong("supplier.id")));
    }

    @Override
    protected long getPkId(DynamicObject obj) {
        return obj.getLong("project.id");
    }

}
