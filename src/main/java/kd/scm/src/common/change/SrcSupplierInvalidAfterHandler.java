/*
 * Reruns the comparison-level synthetical calculation for a project after a supplier bid
 * invalidation has been applied. The calculation runs only while the project still has purchase
 * list rows in opened status. handle calls syntheticalCalculate and then stores the success
 * message on the result. It also passes the message to handleLog, which writes it against the same
 * bid change object.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.src.common.calc.SrcCalcHelper;
import kd.scm.src.common.util.SrcBidChangeUtil;

public class SrcSupplierInvalidAfterHandler implements IDataHandleService {
    private static final long serialVersionUID = 8634249315457733232L;
    
    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        String message = ResManager.loadKDString("供应商废标--变更后处理--综合计算失败。", "SrcSupplierInvalidAfterHandler_0", "scm-src-common", new Object[0]);
        HandleResult result = new HandleResult();
        result.setSuccess(false);
        // If the calculation throws, the exception leaves handle before success is set to true, so
        // no result is returned and nothing is logged.
        this.syntheticalCalculate(handleEvent.getObj());
        result.setSuccess(true);
        message = ResManager.loadKDString("供应商废标--变更后处理--综合计算成功。", "SrcSupplierInvalidAfterHandler_2", "scm-src-common", new Object[0]);
        result.setMessage(message);
        this.handleLog(handleEvent, message);
        return result;
    }

    protected void syntheticalCalculate(DynamicObject bidChangeObj) {
        long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
        QFilter qFilter = new QFilter("project", "=", projectId);
        // The OPENED condition skips the recalculation when every purchase list row of the project
        // has been set INVALID, as the purchase list handler does for discarded suppliers.
        qFilter.and("entrystatus", "=", ProjectStatusEnums.OPENED.getValue());
        // only recalculate when the project still has opened purchase list rows
        if (QueryServiceHelper.exists("src_purlistf7", qFilter.toArray())) {
            SrcCalcHelper.syntheticalCalculate("src_compare", projectId);
        }
    }

    @Override
    public void handleLog(HandleEvent handleEvent, String message) {
        // The log entry is attached to the bid change object carried by the event, the same object
        // whose project drove the calculation.
        DynamicObject bidChange = handleEvent.getObj();
        SrcBidChangeUtil.log(bidChange, message);
    }

}
