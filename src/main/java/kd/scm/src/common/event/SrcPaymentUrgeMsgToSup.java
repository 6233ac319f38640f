/*
 * For a payment-urge message, gives the shared base class the entity id tnd_payment, the supplier
 * persons on the bill and the business partner of its supplier.
 */
package kd.scm.src.common.event;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.util.BizPartnerUtil;

/**
 * 催缴付款消息，发送给单据上的供应商人员
 */
public class SrcPaymentUrgeMsgToSup extends SrcAbstractCommonSendMessage {

    private static final Log log = LogFactory.getLog(SrcNegoSendMsgToSupplier.class);

    /**
     * This handler overrides the entity id and leaves getPkId to the base class, while most
     * sibling handlers here override getPkId instead.
     */
    @Override
    protected String getEntityId() {
        return "tnd_payment";
    }

    @Override
    public void getSpecialSupUserIds(DynamicObject obj, Set<Long> bizPartnerIds, Set<Long> specialSupUserIds) {
        // 获取供应商人员
        DynamicObjectCollection supUserDyns = obj.getDynamicObjectCollection("supplieruser");
        // The null and empty check guards only the person loop. The partner is added either way.
        if (supUserDyns != null && !supUserDyns.isEmpty()) {
            for (DynamicObject supUserDyn : supUserDyns) {
                long supUserId = supUserDyn.getLong("fbasedataid.id");
                specialSupUserIds.add(supUserId);
            }
        }
        // 添加供应商信息
        bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(obj.getLong("supplier.id")));
    }
}
