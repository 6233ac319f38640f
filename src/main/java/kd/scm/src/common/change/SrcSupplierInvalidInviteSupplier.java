/*
 * Copies the discard decision of a supplier bid invalidation onto the project's supplier
 * participation records. handle runs the same routine on src_enrollsupplier first and then on
 * src_supplierinvite. Each pass reads the isdiscard rows of the src_supplierinvalid component
 * data. It finds the matching records by supplier, and also by package on multi-package projects.
 * It writes each row's isdiscard and reason onto those records and saves them in one call.
 */
package kd.scm.src.common.change;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;

public class SrcSupplierInvalidInviteSupplier implements IDataHandleService {
    private static final long serialVersionUID = 8634249315457733232L;
    
    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        String message = ResManager.loadKDString("供应商废标：按标段废标邀请供应商失败。", "SrcSupplierInvalidInviteSupplier_0", "scm-src-common", new Object[0]);
        HandleResult result = new HandleResult();
        result.setSuccess(false);
        // The two passes are independent; each one reloads the component data and queries its own
        // entity.
        this.invalidInviteSupplier(handleEvent.getObj(), "src_enrollsupplier");
        this.invalidInviteSupplier(handleEvent.getObj(), "src_supplierinvite");
        result.setSuccess(true);
        message = ResManager.loadKDString("供应商废标：按标段废标邀请供应商成功。", "SrcSupplierInvalidInviteSupplier_1", "scm-src-common", new Object[0]);
        result.setMessage(message);
        this.handleLog(handleEvent, message);
        return result;
    }
    
    protected void invalidInviteSupplier(DynamicObject bidChangeObj, String entityName) {
        long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
        Boolean ismultipackage = bidChangeObj.getDynamicObject("project").getBoolean("ismultipackage");
        DynamicObject compDataObj = TemplateUtil.getCompData(bidChangeObj, "src_supplierinvalid");
        DynamicObjectCollection rows = compDataObj.getDynamicObjectCollection("entryentity");
        List<DynamicObject> discardList = rows.stream().filter((e) -> {
            return e.getBoolean("isdiscard");
        }).collect(Collectors.toList());
        Set<Long> supplierIds = discardList.stream().map((e) -> {
            return e.getLong("supplier.id");
        }).collect(Collectors.toSet());
        // The query is coarse, by project and supplier; the package match happens per discard row
        // below.
        QFilter qfilter = (new QFilter("billid", "=", projectId)).and("supplier", "in", supplierIds);
        DynamicObject[] inviteSupplierObjs = BusinessDataServiceHelper.load(entityName, "suppliertype,supplier,package,isdiscard,reason", qfilter.toArray());
        // When the entity holds no record for any discarded supplier, nothing is saved for that
        // entity.
        if (null == inviteSupplierObjs || inviteSupplierObjs.length == 0) {
            return;
        }
        // Records from all discard rows are gathered here so that a single save writes them.
        List<DynamicObject> inviteSupplierList = new ArrayList<>(inviteSupplierObjs.length);
        for (DynamicObject row : discardList) {
            List<DynamicObject> objs = null;
            long supplierId = SrmCommonUtil.getPkValue(row.getDynamicObject("supplier"));
            long packageId = SrmCommonUtil.getPkValue(row.getDynamicObject("package"));
            // Example: supplier 5 discarded for package 2 on a multi-package project marks only
            // its package 2 record, and a package 3 record stays active. On a single-package
            // project, every record of supplier 5 is marked.
            if (ismultipackage) {
                objs = Arrays.asList(inviteSupplierObjs).stream().filter((e) -> {
                    return e.getLong("supplier.id") == supplierId && e.getLong("package.id") == packageId;
                }).collect(Collectors.toList());
            } else {
                objs = Arrays.asList(inviteSupplierObjs).stream().filter((e) -> {
                    return e.getLong("supplier.id") == supplierId;
                }).collect(Collectors.toList());
            }
            if (null != objs && objs.size() != 0) {
                for (DynamicObject obj : objs) {
                    // isdiscard is true here because discardList holds only flagged rows. If two
                    // discard rows match the same record, the later row's reason is the one kept.
                    obj.set("isdiscard", row.get("isdiscard"));
                    obj.set("reason", row.get("reason"));
                    inviteSupplierList.add(obj);
                }
            }
        }
        // The save call is made with whatever was collected, which can be no records at all.
        PdsCommonUtils.saveDynamicObjects(inviteSupplierList);
    }

    @Override
    public void handleLog(HandleEvent handleEvent, String message) {
        DynamicObject bidChange = handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange, message);
    }
}
