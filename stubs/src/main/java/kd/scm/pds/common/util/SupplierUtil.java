// Replacement for a sibling module: the suppliers of a project and their invitation data.
package kd.scm.pds.common.util;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;

/**
 * Invited suppliers are src_supplierinvite records (billid: the project, package, supplier,
 * suppliertype, supplieruser, ispuragent, ...); quoted lines are src_purlistf7 records (project,
 * supplier, entrystatus, result).
 */
public class SupplierUtil {

    /** Every supplier of the project: invited ones and those with purchase-list lines. */
    public static Set<Long> getAllSupplierIds(long projectId) {
        Set<Long> ids = supplierIds("src_supplierinvite", new QFilter("billid", "=", projectId));
        ids.addAll(supplierIds("src_purlistf7", new QFilter("project", "=", projectId)));
        ids.remove(0L);
        return ids;
    }

    /** The suppliers that win an open line of the project (result among the winning values). */
    public static Set<Long> getContractSuppliers(long projectId) {
        QFilter filter = new QFilter("project", "=", projectId).and("entrystatus", "=", ProjectStatusEnums.OPENED.getValue())
                .and("result", "in", PdsParameterUtils.getResultValueSet());
        Set<Long> ids = supplierIds("src_purlistf7", filter);
        ids.remove(0L);
        return ids;
    }

    /** The supplier entity of the bill ("suppliertype"), bd_supplier when unset. */
    public static String getSupType(DynamicObject billObj) {
        String supType = billObj.getString("suppliertype").trim();
        return supType.isEmpty() ? "bd_supplier" : supType;
    }

    /** The business partner (field bizpartner) of the supplier record, or null. */
    public static DynamicObject getBizPartner(Object supplierId, String supType) {
        DynamicObject supplier = BusinessDataServiceHelper.loadSingle(supplierId, supType);
        if (supplier == null || supplier.get("bizpartner") == null) {
            return null;
        }
        Object partner = supplier.get("bizpartner");
        return partner instanceof DynamicObject ? (DynamicObject) partner
                : BusinessDataServiceHelper.loadSingle(partner, "bd_bizpartner");
    }

    public static DynamicObject[] reloadSupplierArray(String entity, Set<Long> ids) {
        return BusinessDataServiceHelper.load(entity, "id", new QFilter("id", "in", ids).toArray());
    }

    /** Fills an invitation record of the supplier for the project component and package, not discarded. */
    public static void setInviteSupplierEntry(DynamicObject row, DynamicObject supplier, long billId, long packageId) {
        row.set("billid", billId);
        row.set("supplier", supplier);
        row.set("suppliertype", supplier.getDataEntityType().getName());
        DynamicObject pkg = BusinessDataServiceHelper.newDynamicObject("src_package");
        pkg.set("id", packageId);
        row.set("package", packageId == 0L ? null : pkg);
        row.set("isdiscard", false);
        Long bizPartner = BizPartnerUtil.getBizPartnerBySupplier(PdsCommonUtils.object2Long(supplier.getPkValue()));
        if (bizPartner != null) {
            List<Long> users = BizPartnerUtil.getEnableAdminSupUserIdsByBizPartner(java.util.Collections.singleton(bizPartner));
            MultiBasedataUtils.setMultiBasedataForObject(row, usersOf(row, users), "supplieruser");
        }
    }

    /** Marks the quote bill as a purchasing agent's when the supplier's invitation says so. */
    public static void setIsPurAgent(DynamicObject quoteBill, long projectId, long supplierId) {
        DynamicObject invite = invitation(projectId, supplierId);
        quoteBill.set("ispuragent", invite != null && invite.getBoolean("ispuragent"));
    }

    /**
     * Gives the bill the supplier's users: those of the invitation, or else the enabled admin
     * users of the supplier's business partner.
     */
    public static void setSupplierUser(DynamicObject billObj, long projectId, long supplierId) {
        DynamicObject invite = invitation(projectId, supplierId);
        if (invite != null && !invite.getDynamicObjectCollection("supplieruser").isEmpty()) {
            MultiBasedataUtils.setMultiBasedataForObject(billObj, invite.getDynamicObjectCollection("supplieruser"), "supplieruser");
            return;
        }
        Long bizPartner = BizPartnerUtil.getBizPartnerBySupplier(supplierId);
        if (bizPartner != null) {
            List<Long> users = BizPartnerUtil.getEnableAdminSupUserIdsByBizPartner(java.util.Collections.singleton(bizPartner));
            MultiBasedataUtils.setMultiBasedataForObject(billObj, usersOf(billObj, users), "supplieruser");
        }
    }

    private static DynamicObject invitation(long projectId, long supplierId) {
        QFilter filter = new QFilter("billid", "=", projectId).and("supplier", "=", supplierId);
        return BusinessDataServiceHelper.loadSingle("src_supplierinvite", "id", filter.toArray());
    }

    /** The users as rows of a multi-select field referencing bos_user. */
    private static DynamicObjectCollection usersOf(DynamicObject owner, List<Long> userIds) {
        DynamicObjectCollection rows = new DynamicObjectCollection(null, owner);
        for (Long userId : userIds) {
            DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
            user.set("id", userId);
            rows.add(user);
        }
        return rows;
    }

    private static Set<Long> supplierIds(String entity, QFilter filter) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query(entity, "supplier", filter.toArray())) {
            ids.add(row.getLong("supplier"));
        }
        return ids;
    }
}
