/*
 * Fills business partners from the supplier scope of the Q&A bill itself when a supplier reminder
 * is raised, and reports tnd_question as the entity. No named users are added.
 */
package kd.scm.src.common.event;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.common.util.BizPartnerUtil;

/**
 * 答疑，供应商开启催办
 */
public class SrcQuestionUrgeSendMeg extends SrcAbstractCommonSendMessage {

    @Override
    protected void getSpecialSupUserIds(DynamicObject obj, Set<Long> bizPartnerIds, Set<Long> specialSupUserIds) {
        DynamicObjectCollection supplierScopes = obj.getDynamicObjectCollection("supplierscope");
        // An empty scope leaves the partner set unchanged.
        supplierScopes.forEach(supplier ->
                bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(supplier.getLong("fbasedataid.id"))));
    }

    @Override
    protected String getEntityId(){
        return "tnd_question";
    }

}
