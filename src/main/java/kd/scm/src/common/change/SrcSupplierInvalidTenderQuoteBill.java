/*
 * Terminates tender bills and quote bills of suppliers discarded in a supplier-invalidation bid
 * change. handle calls invalidTenderQuoteBill first for tnd_tenderbill and then for tnd_quotebill.
 * Each call reads the rows of the change's src_supplierinvalid component data and loads the
 * project's bills for the discarded suppliers. A bill is terminated only when isAllPackageInvalid
 * finds that none of its packages is still kept for that supplier, either in the change rows or in
 * the src_bidopensupplier records. The terminated bills of each type are saved together.
 */
package kd.scm.src.common.change;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.pds.common.util.TndQuoteUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * @Description 供应商废标--处理投标单和报价单
 */
public class SrcSupplierInvalidTenderQuoteBill implements IDataHandleService {

    private static final long serialVersionUID = 8634249315457733232L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        String message = ResManager.loadKDString("供应商废标--投标单和报价单废标失败。", "SrcSupplierInvalidTenderQuoteBill_0", "scm-src-common", new Object[0]);
        HandleResult result = new HandleResult();
        result.setSuccess(false);
        // The two entity types are processed and saved one after another, so tender bills are
        // already saved if the quote bill pass throws.
        this.invalidTenderQuoteBill(handleEvent.getObj(), "tnd_tenderbill");
        this.invalidTenderQuoteBill(handleEvent.getObj(), "tnd_quotebill");
        result.setSuccess(true);
        message = ResManager.loadKDString("供应商废标--投标单和报价单废标成功。", "SrcSupplierInvalidTenderQuoteBill_1", "scm-src-common", new Object[0]);
        result.setMessage(message);
        handleLog(handleEvent, message);
        return result;
    }

    /**
     * 处理供应商废标时，投标单和报价单的废标处理
     */
    protected void invalidTenderQuoteBill(DynamicObject bidChangeObj, String entityName) {
        long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
        Boolean ismultipackage = bidChangeObj.getDynamicObject("project").getBoolean("ismultipackage");
        DynamicObject compDataObj = TemplateUtil.getCompData(bidChangeObj, "src_supplierinvalid");
        DynamicObjectCollection rows = compDataObj.getDynamicObjectCollection("entryentity");
        //① 标记废标
        List<DynamicObject> discardList = rows.stream().filter(e -> e.getBoolean("isdiscard"))
                .collect(Collectors.toList());
        // Supplier ids come from discarded rows only, so bills of kept suppliers are not loaded.
        Set<Long> supplierIds = discardList.stream().map(e -> e.getLong("supplier.id"))
                .collect(Collectors.toSet());
        QFilter qfilter = new QFilter("project", "=", projectId);
        qfilter.and("supplier", "in", supplierIds);
        DynamicObject[] billObjs = PdsCommonUtils.loadBillObjsByQFilter(entityName, qfilter);
        if (null == billObjs || billObjs.length == 0){
            return;
        }
        List<DynamicObject> billList = new ArrayList<>(billObjs.length);
        for (DynamicObject billObj : billObjs){
            // The full row collection is passed, not just the discarded rows, because the check
            // must also see the rows that are kept.
            if (isAllPackageInvalid(ismultipackage, billObj, rows)){
                billObj.set("billstatus", BillStatusEnum.AUDIT.getVal());
                billObj.set("bizstatus", ProcessStatusEnums.TERMINATED.getValue());
                billList.add(billObj);
            }
        }
        // Saves every bill that passed the check in one call; the list is empty when none passed.
        PdsCommonUtils.saveDynamicObjects(billList);
    }

    /**
     * Returns true on single-package projects without any check, so every loaded bill of a
     * discarded supplier is terminated there. Otherwise it collects the bill's package ids and
     * returns false if any of those packages is still kept for the bill's supplier.
     */
    protected boolean isAllPackageInvalid(boolean ismultipackage, DynamicObject billObj, DynamicObjectCollection rows) {
        if (!ismultipackage){
            return true;
        }
        Set<Long> entryIds = new HashSet<>();
        Set<Long> purlistIds = new HashSet<>();
        Set<Long> packageIds = new HashSet<>();
        // Fills the three sets from the bill's entries; only packageIds is used by the checks
        // below.
        TndQuoteUtil.getQuoteBillEntryId(billObj, entryIds, purlistIds, packageIds);
        long projectId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("project"));
        long supplierId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("supplier"));
        //标段中存在非关闭的数据，说明不满足全部关闭的
        Boolean anyMatch = rows.stream()
                .anyMatch(e -> e.getLong("supplier.id") == supplierId
                        && packageIds.contains(e.getLong("package.id"))
                        && !e.getBoolean("isdiscard"));
        if (anyMatch){
            return false;
        }
        //开标环节，已选择为合格的供应商，不允许废标
        QFilter qfilter = new QFilter("billid", "=", projectId);
        qfilter.and("supplier", "=", supplierId);
        qfilter.and("package", "in", packageIds);
        qfilter.and("isdiscard", "=", "0");
        if (QueryServiceHelper.exists("src_bidopensupplier", qfilter.toArray())){
            return false;
        }
        return true;
    }

    public void handleLog(HandleEvent handleEvent, String message) {
        DynamicObject bidChange = handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange, message);
    }
}
