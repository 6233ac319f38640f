/*
 * Supplies recipients for a bill by reading the src_invitesupplier_chg record whose bidchange
 * field points at it. Each supplier entry of that record adds its selected supplier users and its
 * supplier's business partner. The link target is the bill's project.
 */
package kd.scm.src.common.event;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.util.MultiBasedataUtils;

public class SrcInviteSupChgSendMeg extends SrcAbstractCommonSendMessage {

    @Override
    protected void getSpecialSupUserIds(DynamicObject obj, Set<Long> bizPartnerIds, Set<Long> specialSupUserIds) {
        // Reads one change record per bill and dereferences it directly, so such a record must
        // exist for the bill's key.
        DynamicObject inviteSupChgObj = BusinessDataServiceHelper.loadSingle("src_invitesupplier_chg",
                "id,entrysupplier,entrysupplier.supplier,entrysupplier.supplieruser",
                new QFilter[]{new QFilter("bidchange", "=", obj.getPkValue())});
        DynamicObjectCollection entrysuppliers = inviteSupChgObj.getDynamicObjectCollection("entrysupplier");
        for (DynamicObject entrysupplier : entrysuppliers) {
            // Collects the ids from the entry's multi-select supplieruser field; ids repeated
            // across entries merge in the set.
            Set<Long> supUserIdSet = MultiBasedataUtils.getBasedataIdSet(entrysupplier, "supplieruser");
            specialSupUserIds.addAll(supUserIdSet);
            bizPartnerIds.add(BizPartnerUtil.getBizPartnerBySupplier(entrysupplier.getLong("supplier.id")));
        }
    }

    @Override
    protected long getPkId(DynamicObject obj) {
        // The link uses the bill's project.id rather than the bill's own key.
        return obj.getLong("project.id");
    }

}
