/*
 * Applies an approved quote-deadline change to a negotiation bill. handle reads the new deadline
 * from the change bill's "src_negotiate_timechg" comparison data and reloads the negotiation bill.
 * It then passes both to updateDeadline, which writes that one date to the project's stop-bid
 * date, the negotiation bill and each of its quote bills, and saves them in one transaction. Only
 * after the saves return is a success result built and the message logged against the change bill.
 */
package kd.scm.src.common.change;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;
import kd.scm.src.common.util.SrcNegotiateChangeUtils;

/**
 * @description: 报价截止时间变更
 */

public class SrcNegotiateDeadlineChgService implements IDataHandleService {
    /**
     * Perform data handle business logic
     *
     * @param handleEvent
     * @return result object
     */
    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        // These failure defaults are overwritten once updateDeadline returns; if loading or saving
        // throws, handle exits with the exception and returns no result.
        String msg = ResManager.loadKDString("报价截止时间变更失败。", "SrcNegotiateDeadlineChgService_0", "scm-src-common", new Object[0]);
        HandleResult result = new HandleResult();
        result.setSuccess(false);

        DynamicObject bidChangeObj = (DynamicObject) handleEvent.getObj();

        // 获取单据变更数据
        DynamicObject compDataObj = TemplateUtil.getCompData(bidChangeObj, "src_negotiate_timechg");
        Date deadline = compDataObj.getDate("deadline");

        // 获取议价单
        long negotiateId = SrmCommonUtil.getPkValue(compDataObj.getDynamicObject("negotiate"));
        // The bill is reloaded by id, so the object that gets saved is a full load of the stored
        // negotiation bill rather than the reference held in the change data.
        DynamicObject negotiateObj = BusinessDataServiceHelper.loadSingle(negotiateId, "src_negotiatebill");

        // 更新报价截止时间
        this.updateDeadline(negotiateObj, deadline);

        result.setSuccess(true);
        msg = ResManager.loadKDString("报价截止时间变更成功。", "SrcNegotiateDeadlineChgService_1", "scm-src-common", new Object[0]);
        result.setMessage(msg);

        // Logging comes last, so the change bill's log only ever gets the success message from
        // this method.
        this.handleLog(handleEvent, msg);
        return result;
    }

    private void updateDeadline(DynamicObject negotiateObj, Date deadline) {
        // 更新项目截标时间
        long projectId = negotiateObj.getLong("project.id");
        // Only "stopbiddate" is selected through the "src_projectf7" entity; if no project matches
        // the id, projectObj is null and the set below throws.
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle("src_projectf7", "stopbiddate", new QFilter[]{new QFilter("id", "=", projectId)});
        projectObj.set("stopbiddate", deadline);

        // 更新议价单报价截止时间
        negotiateObj.set("deadline", deadline);

        // 更新报价单报价截止时间
        DynamicObject[] quotebillObjs = SrcNegotiateChangeUtils.getQuotebillObjs(negotiateObj);
        for (DynamicObject quotebillObj : quotebillObjs) {
            quotebillObj.set("deadline", deadline);
        }

        // All three saves share one required transaction; on any failure the rollback mark undoes
        // all of them, and the cause's stack trace text is rethrown as a KDBizException.
        try (TXHandle h = TX.required()) {
            try {
                SaveServiceHelper.save(new DynamicObject[]{projectObj});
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
