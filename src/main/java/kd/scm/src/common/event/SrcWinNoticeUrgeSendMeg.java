/*
 * Supplies recipients for winning-notice reminders to the shared send-message base class.
 * getEntityId names tnd_winnotice, and getSpecialSupUserIds applies the send and letter-type
 * checks to the notice itself rather than to entry rows.
 */
package kd.scm.src.common.event;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.enums.PdsLettersTypeEnum;

/**推送供应商_催办
 */
public class SrcWinNoticeUrgeSendMeg extends SrcAbstractCommonSendMessage {

    @Override
    protected String getEntityId() {
        return "tnd_winnotice";
    }

    @Override
    protected void getSpecialSupUserIds(DynamicObject obj, Set<Long> bizPartnerIds, Set<Long> specialSupUserIds) {
        // Nothing is added when the notice is not marked to send or when its letter type is PREWIN
        // or INVITE. Otherwise its supplier users and the supplier's business partner are added.
        if(!obj.getBoolean("issend")){
            return;
        }else if(PdsLettersTypeEnum.PREWIN.getVal().equals(obj.getString("supletterstype")) || PdsLettersTypeEnum.INVITE.getVal().equals(obj.getString("supletterstype"))){
            return;
        }else{
            DynamicObjectCollection supplierUsers = obj.getDynamicObjectCollection("supplieruser");
            specialSupUserIds.addAll(
                    supplierUsers.stream().map(user -> user.getLong("fbasedataid.id")).collect(Collectors.toSet()));
            bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(obj.getLong("supplier.id")));
        }
    }
}
