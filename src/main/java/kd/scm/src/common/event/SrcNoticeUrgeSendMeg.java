/*
 * Handles a single notice supplier record for the shared supplier-message base class. Unlike the
 * sibling notice handlers, obj is read as one record that carries issend, supletterstype,
 * supplieruser and supplier at its top level, with no supplierentry loop.
 */
package kd.scm.src.common.event;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.enums.PdsLettersTypeEnum;

public class SrcNoticeUrgeSendMeg extends SrcAbstractCommonSendMessage {

    @Override
    protected long getPkId(DynamicObject obj) {
        return obj.getLong("project.id");
    }

    @Override
    protected void getSpecialSupUserIds(DynamicObject obj, Set<Long> bizPartnerIds, Set<Long> specialSupUserIds) {
        // if判断是否发送成功
        if (!obj.getBoolean("issend")) {
            // This return leaves both sets untouched, so this record adds no recipients.
            return;
        }
        // if判断是否是邀请函
        if (!PdsLettersTypeEnum.INVITE.getVal().equals(obj.getString("supletterstype"))) {
            // A sent letter of any type other than invite also stops here, with nothing added.
            return;
        }

        DynamicObjectCollection supplierUsers = obj.getDynamicObjectCollection("supplieruser");
        specialSupUserIds
            .addAll(supplierUsers.stream().map(user -> user.getLong("fbasedataid.id")).collect(Collectors.toSet()));
        // 添加供应商信息
        bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(obj.getLong("supplier.id")));
    }
}
