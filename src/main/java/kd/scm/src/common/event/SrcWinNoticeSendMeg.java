/*
 * Supplies winning-notice recipients to the shared send-message base class. getPkId returns the
 * notice's project id. getSpecialSupUserIds walks the supplier entries and adds users and business
 * partners only from rows that are marked to send and whose letter type is neither PREWIN nor
 * INVITE.
 */
package kd.scm.src.common.event;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.enums.PdsLettersTypeEnum;

/**发布中标通知书时，往供应商发送消息
 */
public class SrcWinNoticeSendMeg extends SrcAbstractCommonSendMessage {
    @Override
    protected long getPkId(DynamicObject obj) {
        return obj.getLong("project.id");
    }

    @Override
    protected void getSpecialSupUserIds(DynamicObject obj, Set<Long> bizPartnerIds, Set<Long> specialSupUserIds) {
        DynamicObjectCollection rows = obj.getDynamicObjectCollection("supplierentry");
        for (DynamicObject row : rows) {
            // A row is skipped when issend is false or when its letter type matches PREWIN or
            // INVITE; a sent row of any other type contributes its users and partner.
            if (!row.getBoolean("issend") || PdsLettersTypeEnum.PREWIN.getVal().equals(row.getString("supletterstype")) || PdsLettersTypeEnum.INVITE.getVal().equals(row.getString("supletterstype"))) {
                continue;
            }
            DynamicObjectCollection supplierUsers = row.getDynamicObjectCollection("supplieruser");
            specialSupUserIds.addAll(
                    supplierUsers.stream().map(user -> user.getLong("fbasedataid.id")).collect(Collectors.toSet()));
            bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(row.getLong("supplier.id")));
        }
    }
}
