/*
 * Invalidates the purchase list and bid document rows of discarded suppliers and deletes bid
 * assessment results when a supplier bid invalidation is applied. handle runs invalidPurlistBiddoc
 * for src_purlistf7 and then for src_biddoctplf7. It next deletes the project's src_bidassess_biz
 * records and records the message through handleLog. Each pass selects the isdiscard rows of the
 * src_supplierinvalid component data and matches the entity's rows by supplier, and also by
 * package on multi-package projects. It sets their entrystatus to invalid and saves them together.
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
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsPurlistUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;

public class SrcSupplierInvalidPurlistBiddoc implements IDataHandleService {
    private static final long serialVersionUID = 8634249315457733232L;
    
    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        String message = ResManager.loadKDString("供应商废标：按标段废标采购清单失败。", "SrcSupplierInvalidPurlistBiddoc_0", "scm-src-common", new Object[0]);
        HandleResult result = new HandleResult();
        result.setSuccess(false);
        this.invalidPurlistBiddoc(handleEvent.getObj(), "src_purlistf7");
        this.invalidPurlistBiddoc(handleEvent.getObj(), "src_biddoctplf7");
        // This step runs after both entity passes and covers the whole project, not only the
        // discarded suppliers.
        this.deleteBidassess(handleEvent.getObj());
        result.setSuccess(true);
        message = ResManager.loadKDString("供应商废标：按标段废标邀请供应商成功。", "SrcSupplierInvalidPurlistBiddoc_1", "scm-src-common", new Object[0]);
        result.setMessage(message);
        this.handleLog(handleEvent, message);
        return result;
    }
    
    protected void invalidPurlistBiddoc(DynamicObject bidChangeObj, String entityName) {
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
        // The query filters by project and supplier only; the package narrowing is done per
        // discard row.
        QFilter qfilter = new QFilter("project", "=", projectId);
        qfilter.and("supplier", "in", supplierIds);
        // Every field of the entity is selected, so the objects passed to clearDiscardedValue and
        // to the save carry all their properties.
        String selectFields = DynamicObjectUtil.getSelectfields(entityName, false);
        DynamicObject[] purlistObjs = BusinessDataServiceHelper.load(entityName, selectFields, qfilter.toArray());
        // When no row exists for any discarded supplier, the entity is left unchanged.
        if (null != purlistObjs && purlistObjs.length != 0) {
            List<DynamicObject> purlistList = new ArrayList<>(purlistObjs.length);
            for (DynamicObject row : discardList) {
                long supplierId = SrmCommonUtil.getPkValue(row.getDynamicObject("supplier"));
                long packageId = SrmCommonUtil.getPkValue(row.getDynamicObject("package"));
                List<DynamicObject> objs = null;
                // Example: supplier 5 discarded for package 2 on a multi-package project
                // invalidates only its package 2 rows. On a single-package project, every row of
                // supplier 5 in the project is invalidated.
                if (ismultipackage.booleanValue()) {
                    objs = Arrays.stream(purlistObjs).filter((e) -> {
                        return e.getLong("supplier.id") == supplierId && e.getLong("package.id") == packageId;
                    }).collect(Collectors.toList());
                } else {
                    objs = Arrays.stream(purlistObjs).filter((e) -> {
                        return e.getLong("supplier.id") == supplierId;
                    }).collect(Collectors.toList());
                }
                if (objs.size() != 0) {
                    for (DynamicObject obj : objs) {
                        obj.set("entrystatus", ProjectStatusEnums.INVALID.getValue());
                        // Only purchase list rows have their discarded values cleared; bid
                        // document rows change status only.
                        if ("src_purlistf7".equals(entityName)) {
                            PdsPurlistUtils.clearDiscardedValue(obj);
                        }
                        purlistList.add(obj);
                    }
                }
            }
            // A single save writes the rows gathered from all discard rows of this entity.
            PdsCommonUtils.saveDynamicObjects(purlistList);
        }
    }
    
    protected void deleteBidassess(DynamicObject bidChangeObj) {
        long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
        // Every assessment record whose billid equals the project id is deleted, which is the same
        // filter the bid assess handler uses.
        QFilter qFilter=new QFilter("billid", "=", projectId);
        DeleteServiceHelper.delete("src_bidassess_biz", new QFilter[] { qFilter });
    }

    @Override
    public void handleLog(HandleEvent handleEvent, String message) {
        // The message is logged against the bid change carried by the event.
        DynamicObject bidChange = handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange, message);
    }
}
