/*
 * Voids the fee payment records of discarded suppliers when a supplier bid invalidation is
 * applied. invalidPayment reads the isdiscard rows of the src_supplierinvalid component data and
 * loads the project's src_payment records for those suppliers. It picks the records that belong to
 * each discarded row. A record is voided only when isAllPackageInvalid finds nothing left that
 * keeps the supplier active. Voided records get an audited entry status and an invalid pay status
 * and are saved in one call. handle then logs the success message.
 */
package kd.scm.src.common.change;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;

public class SrcSupplierInvalidPayment implements IDataHandleService {
    private static final long serialVersionUID = 8634249315457733232L;
    
    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        String message = ResManager.loadKDString("供应商废标：按标段废标收费明细失败。", "SrcSupplierInvalidPayment_0", "scm-src-common", new Object[0]);
        HandleResult result = new HandleResult();
        result.setSuccess(false);
        // An exception here leaves handle before success is set, so the message is neither
        // returned nor logged.
        this.invalidPayment(handleEvent.getObj());
        result.setSuccess(true);
        message = ResManager.loadKDString("供应商废标：按标段废标收费明细成功。", "SrcSupplierInvalidPayment_1", "scm-src-common", new Object[0]);
        result.setMessage(message);
        this.handleLog(handleEvent, message);
        return result;
    }
    
    protected void invalidPayment(DynamicObject bidChangeObj) {
        long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
        boolean ismultipackage = bidChangeObj.getDynamicObject("project").getBoolean("ismultipackage");
        DynamicObject compDataObj = TemplateUtil.getCompData(bidChangeObj, "src_supplierinvalid");
        DynamicObjectCollection rows = compDataObj.getDynamicObjectCollection("entryentity");
        List<DynamicObject> discardList = rows.stream().filter((e) -> {
            return e.getBoolean("isdiscard");
        }).collect(Collectors.toList());
        Set<Long> supplierIds = discardList.stream().map((e) -> {
            return e.getLong("supplier.id");
        }).collect(Collectors.toSet());
        QFilter qfilter = new QFilter("project", "=", projectId);
        qfilter.and("supplier", "in", supplierIds);
        // The query filters by project and supplier only; package matching depends on the fee way
        // and the project type below.
        DynamicObject[] paymentObjs = BusinessDataServiceHelper.load("src_payment", "project,suppliertype,supplier,package,paystatus,entrystatus,feeway", qfilter.toArray());
        if (null != paymentObjs && paymentObjs.length != 0) {
            // The fee way is taken from the first loaded record and applied to every record and
            // row in this pass.
            String feeWay = paymentObjs[0].getString("feeway.number");
            List<DynamicObject> paymentList = new ArrayList<>(paymentObjs.length);
            for (DynamicObject row : discardList) {
                long supplierId = SrmCommonUtil.getPkValue(row.getDynamicObject("supplier"));
                long packageId = SrmCommonUtil.getPkValue(row.getDynamicObject("package"));
                List<DynamicObject> objs;
                // With fee way C020702, payments are matched by supplier alone even on
                // multi-package projects. Otherwise they are matched by supplier and package when
                // the project has several packages, and by supplier alone when it does not.
                if (Objects.equals("C020702", feeWay)) {
                    objs = Arrays.stream(paymentObjs).filter((e) -> {
                        return e.getLong("supplier.id") == supplierId;
                    }).collect(Collectors.toList());
                } else if (ismultipackage){
                    objs = Arrays.stream(paymentObjs).filter((e) -> {
                        return e.getLong("supplier.id") == supplierId && e.getLong("package.id") == packageId;
                    }).collect(Collectors.toList());
                }else {                       
                    objs = Arrays.stream(paymentObjs).filter((e) -> {
                        return e.getLong("supplier.id") == supplierId;
                    }).collect(Collectors.toList());
                }
                // A discard row with no matching payment adds nothing.
                if (objs.size() == 0) {
                    continue;
                }
                for (DynamicObject obj : objs) {
                    // Example: on a multi-package project, supplier 5 discarded for package 2 has
                    // its package 2 payment voided only if no component row and no bid opening
                    // record still keeps supplier 5 active in package 2.
                    if (this.isAllPackageInvalid(ismultipackage, obj, rows, feeWay, packageId)) {
                        // entrystatus takes the bill status AUDIT value and paystatus takes the
                        // project status INVALID value; these come from two different enums.
                        obj.set("entrystatus", BillStatusEnum.AUDIT.getVal());
                        obj.set("paystatus", ProjectStatusEnums.INVALID.getValue());
                        paymentList.add(obj);
                    }
                }
            }
            // A single save covers the payments selected by every discard row.
            PdsCommonUtils.saveDynamicObjects(paymentList);
        }
    }

    @Override
    public void handleLog(HandleEvent handleEvent, String message) {
        DynamicObject bidChange = handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange, message);
    }
    
    /**
     * Single-package projects can always be voided. On multi-package projects the result is false
     * when a component row keeps the supplier undiscarded, in any package for fee way C020702 or
     * in the given package otherwise. If no such row exists, the result is true only when
     * src_bidopensupplier has no active entry for the project and supplier.
     */
    protected boolean isAllPackageInvalid(boolean isMultiPackage, DynamicObject billObj, DynamicObjectCollection rows, String feeWay, long packageId) {
        boolean isAllPackageInValid = false;
        
        if (false == isMultiPackage) {
            isAllPackageInValid = true;
        } else {
            // Project and supplier are read from the payment record rather than from the discard
            // row.
            long projectId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("project"));
            long supplierId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("supplier"));
            QFilter qfilter = new QFilter("billid", "=", projectId);
            qfilter.and("supplier", "=", supplierId);
            // An isdiscard of "0" restricts the bid opening check to entries of the supplier that
            // are still active.
            qfilter.and("isdiscard", "=", "0");
            if (Objects.equals("C020702", feeWay)) {
                // With fee way C020702, one undiscarded row of the supplier in any package keeps
                // the payment active.
                if (rows.stream().anyMatch((e) -> {
                    return e.getLong("supplier.id") == supplierId && e.getBoolean("isdiscard") == false;
                })) {
                    return false;
                }
            } else {
                if (rows.stream().anyMatch((e) -> {
                    return e.getLong("supplier.id") == supplierId && Objects.equals(packageId, e.getLong("package.id")) && e.getBoolean("isdiscard") == false;
                })) {
                    return false;
                }
                // The package condition is added only outside the C020702 branch, so for that fee
                // way an active bid opening entry in any package blocks voiding.
                qfilter.and("package", "=", packageId);
            }
            isAllPackageInValid = !QueryServiceHelper.exists("src_bidopensupplier", qfilter.toArray());
        }
        return isAllPackageInValid;
    }
}
