/*
 * Gives the recipients for a quotation reminder: the named supplier users on the quote bill plus
 * the business partner of its supplier, with tnd_quotebill as the entity.
 */
package kd.scm.src.common.event;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.util.BizPartnerUtil;

public class SrcQuoteUrgeMsgToSup extends SrcAbstractCommonSendMessage {
    private static final Log log = LogFactory.getLog(SrcNegoSendMsgToSupplier.class);

    @Override
    protected String getEntityId() {
        return "tnd_quotebill";
    }

    @Override
    public void getSpecialSupUserIds(DynamicObject obj, Set<Long> bizPartnerIds, Set<Long> specialSupUserIds) {
        DynamicObjectCollection supUserDyns = obj.getDynamicObjectCollection("supplieruser");
        // A null or empty user list is skipped, so only the partner path applies.
        if (supUserDyns != null && !supUserDyns.isEmpty()) {
            for (DynamicObject supUserDyn : supUserDyns) {
                long supUserId = supUserDyn.getLong("fbasedataid.id");
                specialSupUserIds.add(supUserId);
            }
        }
        // The partner is always added, even when named users were found.
        bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(obj.getLong("supplier.id")));
    }
}
