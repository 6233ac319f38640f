/*
 * Removes scoring data affected by a supplier bid invalidation. handle first deletes the project's
 * bid assessment results. It then deletes the manual score records of the suppliers whose rows are
 * flagged isdiscard in the src_supplierinvalid component data of the change. Finally it stores the
 * success message on the result and in the change log. Manual scores are matched by supplier and
 * package on multi-package projects, and by supplier alone otherwise.
 */
package kd.scm.src.common.change;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;

public class SrcSupplierInvalidBidAssess implements IDataHandleService {
    private static final long serialVersionUID = 8634249315457733232L;
    
    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        String message = ResManager.loadKDString("供应商废标：删除评标结果及手工商务分失败。", "SrcSupplierInvalidBidAssess_0", "scm-src-common", new Object[0]);
        HandleResult result = new HandleResult();
        result.setSuccess(false);
        // Both deletions run before success is set; an exception from either one leaves handle
        // without a result or log entry.
        this.deleteBidassess(handleEvent.getObj());
        this.deleteManualscore(handleEvent.getObj());
        result.setSuccess(true);
        message = ResManager.loadKDString("供应商废标：删除评标结果及手工商务分成功。", "SrcSupplierInvalidBidAssess_1", "scm-src-common", new Object[0]);
        result.setMessage(message);
        this.handleLog(handleEvent, message);
        return result;
    }
    
    protected void deleteBidassess(DynamicObject bidChangeObj) {
        long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
        // The filter is by project only, so assessment results of suppliers that were not
        // discarded are deleted as well.
        QFilter qFilter=new QFilter("billid", "=", projectId);
        DeleteServiceHelper.delete("src_bidassess_biz", new QFilter[] { qFilter });
    }
    
    protected void deleteManualscore(DynamicObject bidChangeObj) {
        long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
        Boolean ismultipackage = bidChangeObj.getDynamicObject("project").getBoolean("ismultipackage");
        // The component rows carry supplier, package, isdiscard and reason fields; only rows
        // flagged isdiscard take part in the deletion.
        DynamicObject compDataObj = TemplateUtil.getCompData(bidChangeObj, "src_supplierinvalid");
        DynamicObjectCollection rows = compDataObj.getDynamicObjectCollection("entryentity");
        List<DynamicObject> discardList = rows.stream().filter((e) -> {
            return e.getBoolean("isdiscard");
        }).collect(Collectors.toList());
        Set<Long> supplierIds = discardList.stream().map((e) -> {
            return e.getLong("supplier.id");
        }).collect(Collectors.toSet());
        // The supplier list is a coarse filter; the exact match by package is made per discard row
        // in the loop below.
        QFilter qfilter = new QFilter("billid", "=", projectId);
        qfilter.and("supplier", "in", supplierIds);
        DynamicObject[] scoreObjs = BusinessDataServiceHelper.load("src_manualscore_meta", "suppliertype,supplier,package", qfilter.toArray());
        // No manual score for any discarded supplier means nothing is deleted.
        if (null == scoreObjs || scoreObjs.length == 0) {
            return;
        }
        // A set, so a score record matched by several discard rows is collected only once.
        Set<Long> scoreIds = new HashSet<>(scoreObjs.length);
        for (DynamicObject row : discardList) {
            long supplierId = SrmCommonUtil.getPkValue(row.getDynamicObject("supplier"));
            long packageId = SrmCommonUtil.getPkValue(row.getDynamicObject("package"));
            List<DynamicObject> objs = null;
            // Example: on a multi-package project, supplier 5 discarded for package 2 loses only
            // its package 2 score, and its package 3 score stays. On a single-package project,
            // every score of supplier 5 for the project is removed.
            if (ismultipackage) {
                objs = Arrays.asList(scoreObjs)
                    .stream()
                    .filter((e) -> {
                        return e.getLong("supplier.id") == supplierId && e.getLong("package.id") == packageId;
                    }).collect(Collectors.toList());
            } else {
                objs = Arrays.asList(scoreObjs).stream().filter((e) -> {
                    return e.getLong("supplier.id") == supplierId;
                }).collect(Collectors.toList());
            }
            if (null == objs || objs.size() == 0) {
                continue;
            }
            scoreIds.addAll(objs.stream().map((e) -> {
                return SrmCommonUtil.getPkValue(e);
            }).collect(Collectors.toSet()));
        }
        // Deletion is by record id, so only the scores collected above are removed.
        QFilter qFilter=new QFilter("id", "in", scoreIds);
        DeleteServiceHelper.delete("src_manualscore_meta", new QFilter[] { qFilter });
    }

    @Override
    public void handleLog(HandleEvent handleEvent, String message) {
        DynamicObject bidChange = handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange, message);
    }
}
