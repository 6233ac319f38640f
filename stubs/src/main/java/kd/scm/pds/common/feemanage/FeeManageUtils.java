// Replacement for a sibling module: the suppliers' fee (payment) lines of a project.
package kd.scm.pds.common.feemanage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.enums.PayStatusEnums;

/**
 * The fee setting is the record of src_paymanage_cfg that shares the project's id (feeway,
 * feeitem, feeamount, docamount; entry entrypackage: package, packfeeitem, packfeeamount,
 * packdocamount). Fee ways: C020701 free, C020702 one fee per supplier, C020703 one fee per
 * supplier and package. Payment lines are src_payment records.
 */
public class FeeManageUtils {

    private static final String PAID = "B";

    /** Adds a payment line for each supplier (and package) of the project's purchase lists that has none yet. */
    public static void createPaymentEntry(long projectId) {
        DynamicObject cfg = BusinessDataServiceHelper.loadSingle(projectId, "src_paymanage_cfg");
        if (cfg == null || "C020701".equals(cfg.getString("feeway.number"))) {
            return;
        }
        boolean byPackage = "C020703".equals(cfg.getString("feeway.number"));
        Map<Long, DynamicObject> packageFees = new LinkedHashMap<>();
        for (DynamicObject row : cfg.getDynamicObjectCollection("entrypackage")) {
            packageFees.putIfAbsent(row.getLong("package.id"), row);
        }
        Map<String, DynamicObject> suppliers = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("src_purlistf7", "supplier.id,package.id",
                new QFilter("project", "=", projectId).and("supplier", ">", 0L).toArray())) {
            suppliers.putIfAbsent(row.getLong("supplier.id") + "|" + (byPackage ? row.getLong("package.id") : 0L), row);
        }
        for (DynamicObject payment : QueryServiceHelper.query("src_payment", "supplier.id,package.id",
                new QFilter("project", "=", projectId).toArray())) {
            suppliers.remove(payment.getLong("supplier.id") + "|" + (byPackage ? payment.getLong("package.id") : 0L));
        }
        List<DynamicObject> payments = new ArrayList<>();
        for (DynamicObject row : suppliers.values()) {
            DynamicObject payment = BusinessDataServiceHelper.newDynamicObject("src_payment");
            payment.set("project", ref("src_project", projectId));
            payment.set("suppliertype", "bd_supplier");
            payment.set("supplier", ref("bd_supplier", row.getLong("supplier.id")));
            payment.set("feeway", cfg.get("feeway"));
            DynamicObject packageFee = packageFees.get(row.getLong("package.id"));
            if (byPackage && packageFee != null) {
                payment.set("package", ref("src_packagef7", row.getLong("package.id")));
                payment.set("feeitem", packageFee.get("packfeeitem"));
                payment.set("feeamount", packageFee.getBigDecimal("packfeeamount"));
                payment.set("docamount", packageFee.getBigDecimal("packdocamount"));
            } else {
                payment.set("feeitem", cfg.get("feeitem"));
                payment.set("feeamount", cfg.getBigDecimal("feeamount"));
                payment.set("docamount", cfg.getBigDecimal("docamount"));
            }
            payment.set("paystatus", PayStatusEnums.NOPAY.getValue());
            payment.set("entrystatus", "A");
            payments.add(payment);
        }
        SaveServiceHelper.save(payments.toArray(new DynamicObject[0]));
    }

    /** Returns what the suppliers paid (paystatus "B") and no longer owe: the lines become returned with returnamount set. */
    public static void giveBackSurplus(long projectId) {
        DynamicObject[] payments = BusinessDataServiceHelper.load("src_payment", "paystatus,feeamount,returnamount",
                new QFilter("project", "=", projectId).and("paystatus", "=", PAID).toArray());
        for (DynamicObject payment : payments) {
            BigDecimal paid = payment.getBigDecimal("feeamount");
            payment.set("returnamount", paid == null ? BigDecimal.ZERO : paid);
            payment.set("paystatus", PayStatusEnums.RETURNED.getValue());
        }
        SaveServiceHelper.save(payments);
    }

    private static DynamicObject ref(String entityName, long id) {
        DynamicObject reference = BusinessDataServiceHelper.newDynamicObject(entityName);
        reference.set("id", id);
        return reference;
    }
}
