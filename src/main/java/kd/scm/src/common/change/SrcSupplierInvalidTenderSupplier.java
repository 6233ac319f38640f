/*
 * Copies the discard flag and reason from a supplier-invalidation bid change onto the matching
 * bid-opening supplier records. handle runs invalidTenderSupplier on the event's bid change object
 * and then logs a success message through handleLog. invalidTenderSupplier reads the discarded
 * rows from the src_supplierinvalid component data and loads the project's src_bidopensupplier
 * records for those suppliers. It matches each row to records by supplier, and also by package on
 * multi-package projects, and saves the updated records.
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

/**
 * @Description 供应商废标，标段废标--处理回标详情供应商
 */
public class SrcSupplierInvalidTenderSupplier implements IDataHandleService {

    private static final long serialVersionUID = 8634249315457733232L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        String message = ResManager.loadKDString("供应商废标--按标段废标回标详情供应商失败。", "SrcSupplierInvalidTenderSupplier_0", "scm-src-common", new Object[0]);
        HandleResult result = new HandleResult();
        result.setSuccess(false);
        this.invalidTenderSupplier(handleEvent.getObj());
        result.setSuccess(true);
        message = ResManager.loadKDString("供应商废标--按标段废标回标详情供应商成功。", "SrcSupplierInvalidTenderSupplier_1", "scm-src-common", new Object[0]);
        result.setMessage(message);
        handleLog(handleEvent, message);
        return result;
    }

    /**
     * 处理供应商废标时，回标详情供应商的废标处理
     */
    protected void invalidTenderSupplier(DynamicObject bidChangeObj) {
        long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
        Boolean ismultipackage = bidChangeObj.getDynamicObject("project").getBoolean("ismultipackage");
        DynamicObject compDataObj = TemplateUtil.getCompData(bidChangeObj, "src_supplierinvalid");
        DynamicObjectCollection rows = compDataObj.getDynamicObjectCollection("entryentity");
        //① 标记废标
        List<DynamicObject> discardList = rows.stream().filter(e -> e.getBoolean("isdiscard"))
                .collect(Collectors.toList());
        Set<Long> supplierIds = discardList.stream().map(e -> e.getLong("supplier.id"))
                .collect(Collectors.toSet());
        // billid holds the project id in this query. Only suppliers from discarded rows are
        // queried, so records of kept suppliers stay unchanged.
        QFilter qfilter = new QFilter("billid", "=", projectId).and("supplier", "in", supplierIds);
        DynamicObject[] tenderSupplierObjs = BusinessDataServiceHelper.load("src_bidopensupplier",
                "suppliertype,supplier,package,isdiscard,reason", qfilter.toArray());
        // No records for the discarded suppliers means there is nothing to update, and no save
        // happens.
        if (null == tenderSupplierObjs || tenderSupplierObjs.length == 0){
            return;
        }
        List<DynamicObject> tenderSupplierList = new ArrayList<>(tenderSupplierObjs.length);
        // Rows come from the discarded list only, so the isdiscard value copied below is always
        // true.
        for (DynamicObject row : discardList){
            List<DynamicObject> objs = null;
            long supplierId = SrmCommonUtil.getPkValue(row.getDynamicObject("supplier"));
            long packageId = SrmCommonUtil.getPkValue(row.getDynamicObject("package"));
            //筛选出那些需要废标的供应商记录
            if (ismultipackage){
                objs = Arrays.asList(tenderSupplierObjs).stream()
                        .filter(e -> e.getLong("supplier.id") == supplierId && e.getLong("package.id") == packageId)
                        .collect(Collectors.toList());
            }else{
                objs = Arrays.asList(tenderSupplierObjs).stream()
                        .filter(e -> e.getLong("supplier.id") == supplierId)
                        .collect(Collectors.toList());
            }
            if (null == objs || objs.size() == 0){
                continue;
            }
            // When several discarded rows match one record, each row writes its reason in turn.
            // The last matching row's reason is the one saved, and the record is listed once per
            // matching row.
            for(DynamicObject obj : objs){
                obj.set("isdiscard", row.get("isdiscard"));
                obj.set("reason", row.get("reason"));
                tenderSupplierList.add(obj);
            }
        }
        // One save covers all updated records; the list can hold the same object more than once.
        PdsCommonUtils.saveDynamicObjects(tenderSupplierList);
    }

    /**
     * Logs against the bid change object carried by the event.
     */
    public void handleLog(HandleEvent handleEvent, String message) {
        DynamicObject bidChange = handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange, message);
    }
}
