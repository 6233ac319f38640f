/*
 * Republishes a replenished project. It loads the project and gets its auto-publish records,
 * falling back to the project's src_bidpublish record when there are none. The records are split
 * into quote-only, tender-only and combined groups. Quote bills and tender bills are created for
 * each group with the change object attached, then payment entries are created for the project.
 * Success is reported and logged.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.feemanage.FeeManageUtils;
import kd.scm.src.common.util.SrcBidChangeUtil;
import kd.scm.src.common.util.SrcBidCompTplUtil;
import kd.scm.src.common.util.SrcQuoteUtil;
import kd.scm.src.common.util.SrcTenderUtil;

public class SrcBidReplenishPublishService implements IDataHandleService {

    public HandleResult handle(HandleEvent handleEvent)
    {
        HandleResult result = new HandleResult();
        DynamicObject bidChangeObj = handleEvent.getObj();
        // The single change object is wrapped in an array because the bill creators take arrays of
        // change objects.
        DynamicObject[] bidChangeObjs = { bidChangeObj };
        long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(projectId), "src_project");
        DynamicObject[] projectObjs = { projectObj };
        DynamicObject[] autoPublishObj = SrcBidCompTplUtil.getAutoPublishObjs(projectObjs);
        if (autoPublishObj.length == 0)
        {
            // The fallback loads src_bidpublish by the same id as the project, so a missing record
            // would place a null element in the array.
            DynamicObject bidPublishObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(projectId), "src_bidpublish");
            autoPublishObj = new DynamicObject[] { bidPublishObj };
        }

        DynamicObject[] onlyCreateQuoObjs = SrcBidCompTplUtil.getOnlyCreateQuoObjs(autoPublishObj);

        // The quote-only and tender-only creators run without a length guard, so they are called
        // even when their group is empty.
        SrcQuoteUtil.createQuoteBill(onlyCreateQuoObjs, bidChangeObjs);

        DynamicObject[] onlyCreateTenderObjs = SrcBidCompTplUtil.getOnlyCreateTenderObjs(autoPublishObj);
        // Tender bills for the tender-only group pass true as the flag, while the combined group
        // below passes false.
        SrcTenderUtil.createTenderBill(onlyCreateTenderObjs, true, bidChangeObjs);

        DynamicObject[] allCreateObjs = SrcBidCompTplUtil.getAllCreateObjs(autoPublishObj);
        // Records needing both bills get a quote bill first, then a tender bill.
        if (allCreateObjs.length > 0) {
            SrcQuoteUtil.createQuoteBill(allCreateObjs, bidChangeObjs);
            SrcTenderUtil.createTenderBill(allCreateObjs, false, bidChangeObjs);
        }

        // Payment entries are created after all bills, keyed by the project id.
        FeeManageUtils.createPaymentEntry(projectId);

        String message = ResManager.loadKDString("变更成功", "SrcBidReplenishPublishService_0", "scm-src-common");
        result.setSuccess(true);
        result.setMessage(message);
        this.handleLog(handleEvent, message);
        return result;
    }

    public void handleLog(HandleEvent handleEvent, String message)
    {
        DynamicObject bidChange = handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange, message);
    }
}
