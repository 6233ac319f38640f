/*
 * Gives the shared supplier-message base class the project id and the invited suppliers of a
 * notice bill. Only supplier entries marked as sent with the invite letter type add their
 * exclusive supplier persons and their business partner.
 */
package kd.scm.src.common.event;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.enums.PdsLettersTypeEnum;

public class SrcNoticeSendMeg extends SrcAbstractCommonSendMessage {

    @Override
    protected long getPkId(DynamicObject obj) {
        // The project id, not the bill's own id, is handed to the base class.
        return obj.getLong("project.id");
    }

    @Override
    protected void getSpecialSupUserIds(DynamicObject obj, Set<Long> bizPartnerIds, Set<Long> specialSupUserIds) {

        // if判断是否发送成功
        // if判断是否是邀请函
        DynamicObjectCollection rows = obj.getDynamicObjectCollection("supplierentry");
        for (DynamicObject row : rows) {
            // Both checks must pass. An invite that was not sent is skipped, and so is a sent
            // letter of any other type.
            if (!row.getBoolean("issend") || !PdsLettersTypeEnum.INVITE.getVal().equals(row.getString("supletterstype"))) {
                continue;
            }
            DynamicObjectCollection supplierUsers = row.getDynamicObjectCollection("supplieruser");
            specialSupUserIds.addAll(
                supplierUsers.stream().map(user -> user.getLong("fbasedataid.id")).collect(Collectors.toSet()));
            // 添加供应商信息
            bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(row.getLong("supplier.id")));
        }
    }
}
