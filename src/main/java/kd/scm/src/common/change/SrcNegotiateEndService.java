/*
 * Ends a negotiation early. handle reads the target negotiation bill from the change bill's
 * "src_negotiate_end" comparison data and reloads it. endNegotiate marks it audited, closed and
 * bid-opened, closes each of its quote bills, and saves the bill and the quotes in one
 * transaction. Only then does SrcBidOpenFacade update the project's open status, after which the
 * success message is set and logged against the change bill.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.util.SrcBidChangeUtil;
import kd.scm.src.common.util.SrcNegotiateChangeUtils;

/**
 * 议价单提前截标
 *
 */
public class SrcNegotiateEndService implements IDataHandleService {
    private static final long serialVersionUID = 1L;

    /**
     * Perform data handle business logic
     *
     * @param handleEvent
     * @return result object
     */
    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        // Failure defaults that are replaced once both steps return; an exception from loading,
        // saving or the status update leaves handle without a result.
        String msg = ResManager.loadKDString("议价终止失败。", "SrcNegotiateEndService_0", "scm-src-common", new Object[0]);
        HandleResult result = new HandleResult();
        result.setSuccess(false);

        DynamicObject bidChangeObj = (DynamicObject) handleEvent.getObj();

        // 获取单据变更数据
        DynamicObject compDataObj = TemplateUtil.getCompData(bidChangeObj, "src_negotiate_end");

        // 获取议价单
        long negotiateId = SrmCommonUtil.getPkValue(compDataObj.getDynamicObject("negotiate"));
        DynamicObject negotiateObj = BusinessDataServiceHelper.loadSingle(negotiateId, "src_negotiatebill");

        // 截止议价单并更新项目开标状态
        this.endNegotiate(negotiateObj);
        // Called only after endNegotiate has returned without throwing, so the project status
        // update sees a negotiation bill that has already been saved as closed.
        SrcBidOpenFacade.setProjectOpenStatus(negotiateObj.getLong("project.id"));

        result.setSuccess(true);
        msg = ResManager.loadKDString("议价终止成功。", "SrcNegotiateEndService_1", "scm-src-common", new Object[0]);
        result.setMessage(msg);

        this.handleLog(handleEvent, msg);
        return result;
    }

    /**
     * 截止议价单
     *
     * @param negotiateObj 议价单
     */
    private void endNegotiate(DynamicObject negotiateObj) {
        // 更新议价单截标状态
        negotiateObj.set("billstatus", BillStatusEnum.AUDIT.getVal());
        negotiateObj.set("bizstatus", ProcessStatusEnums.CLOSED.getValue());
        // Once saved, this flag makes both change validators reject any further deadline change or
        // early end for this negotiation bill.
        negotiateObj.set("isquotebidopen", "1");

        // 更新报价单截标状态
        DynamicObject[] quotebillObjs = SrcNegotiateChangeUtils.getQuotebillObjs(negotiateObj);
        for (DynamicObject quotebillObj : quotebillObjs) {
            // Quote bills get the same audit and closed statuses but no bid-open flag.
            quotebillObj.set("billstatus", BillStatusEnum.AUDIT.getVal());
            quotebillObj.set("bizstatus", ProcessStatusEnums.CLOSED.getValue());
        }

        // The bill and quote saves share one required transaction; a failure marks it for rollback
        // so neither save sticks, and the cause is rethrown as a KDBizException carrying its stack
        // trace text.
        try (TXHandle h = TX.required()) {
            try {
                SaveServiceHelper.save(new DynamicObject[]{negotiateObj});
                SaveServiceHelper.save(quotebillObjs);
            } catch (Exception e) {
                h.markRollback();
                throw new KDBizException(ExceptionUtil.getStackTrace(e));
            }
        }
    }

    /**
     * Writes msg to the change bill's log through SrcBidChangeUtil; handle calls it once, with the
     * success message.
     */
    @Override
    public void handleLog(HandleEvent handleEvent, String msg) {
        DynamicObject bidChange = (DynamicObject) handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange, msg);
    }
}
