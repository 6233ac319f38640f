/*
 * Supplies recipients for tender-bill reminder messages to the shared send-message base class.
 * getEntityId names tnd_tenderbill, and getSpecialSupUserIds adds the bill's listed supplier users
 * and its supplier's business partner to the sets passed in.
 */
package kd.scm.src.common.event;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.util.BizPartnerUtil;

/**推送供应商_催办
 */
public class SrcTenderUrgeMsgToSup extends SrcAbstractCommonSendMessage {

    private static final Log log = LogFactory.getLog(SrcNegoSendMsgToSupplier.class);

    @Override
    protected String getEntityId() {
        return "tnd_tenderbill";
    }

    @Override
    public void getSpecialSupUserIds(DynamicObject obj, Set<Long> bizPartnerIds, Set<Long> specialSupUserIds) {

        DynamicObjectCollection supUserDyns = obj.getDynamicObjectCollection("supplieruser");
        // A null or empty user list adds no users, but the business partner is still added below.
        if (supUserDyns != null && !supUserDyns.isEmpty()) {
            for (DynamicObject supUserDyn : supUserDyns) {
                long supUserId = supUserDyn.getLong("fbasedataid.id");
                specialSupUserIds.add(supUserId);
            }
        }

        // The partner comes from the bill's single supplier field, not from the user rows.
        bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(obj.getLong("supplier.id")));
    }


}
