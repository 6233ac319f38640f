/*
 * Collects the message recipients for a pre-award notice by overriding the hooks of the shared
 * send-message base class. The base is keyed by the linked project rather than the notice itself,
 * and only supplier rows that are flagged for sending and carry the pre-win letter type contribute
 * their named users and business partner.
 */
package kd.scm.src.common.event;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.enums.PdsLettersTypeEnum;

/**
 * 预中标通知书，通知供应商
 */
public class SrcPreWinNoticeSendMeg extends SrcAbstractCommonSendMessage {

    @Override
    protected long getPkId(DynamicObject obj) {
        // The project id, not the notice's own id, is handed back, so the base class works from
        // the owning project.
        return obj.getLong("project.id");
    }

    @Override
    protected void getSpecialSupUserIds(DynamicObject obj, Set<Long> bizPartnerIds, Set<Long> specialSupUserIds) {
        DynamicObjectCollection rows = obj.getDynamicObjectCollection("supplierentry");
        for (DynamicObject row : rows) {
            // Rows not marked for sending, or whose letter type differs from the pre-win value,
            // add nothing to either set.
            if (!row.getBoolean("issend") || !PdsLettersTypeEnum.PREWIN.getVal().equals(row.getString("supletterstype"))) {
                continue;
            }
            DynamicObjectCollection supplierUsers = row.getDynamicObjectCollection("supplieruser");
            specialSupUserIds.addAll((Collection<Long>) supplierUsers.stream()
                    .map(user -> user.getLong("fbasedataid.id"))
                    .collect(Collectors.toSet()));
            // Each qualifying supplier is converted to its business partner, so the partner's
            // users can be resolved as well as the named ones.
            bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(row.getLong("supplier.id")));
        }
    }

}
