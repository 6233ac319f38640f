/*
 * Supplies the supplier selection step's recipients to the shared send-message base class.
 * getSpecialSupUserIds reads the supplier selection component of the given bill. For each invited
 * supplier row, it adds that row's supplier users to specialSupUserIds and the supplier's business
 * partner to bizPartnerIds.
 */
package kd.scm.src.common.event;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.util.TemplateUtil;

public class SrcSelectSupSendMsgSendMeg extends SrcAbstractCommonSendMessage {
    @Override
    protected void getSpecialSupUserIds(DynamicObject obj, Set<Long> bizPartnerIds, Set<Long> specialSupUserIds) {
        DynamicObject itemSupplier = TemplateUtil.getComponentData(obj.getPkValue(), "src_selectsupplier", "src_supplier_select");
        // When there is no component data, both sets are left unchanged.
        if (Objects.isNull(itemSupplier)) {
            return;
        }
        DynamicObjectCollection rows = itemSupplier.getDynamicObjectCollection("entrysupplier");
        for (DynamicObject row : rows) {
            // Rows not marked as invited contribute nothing.
            if (!row.getBoolean("isinvite")) {
                continue;
            }
            DynamicObjectCollection supplierUsers = row.getDynamicObjectCollection("supplieruser");
            specialSupUserIds.addAll(
                    supplierUsers.stream().map(user -> user.getLong("fbasedataid.id")).collect(Collectors.toSet()));
            bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(row.getLong("supplier.id")));
        }
    }
}
