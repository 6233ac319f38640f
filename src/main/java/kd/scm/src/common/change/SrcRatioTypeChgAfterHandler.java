/*
 * After a ratio-type change on a bid-change bill, reruns the comprehensive calculation for
 * "src_compare" when the project has at least one purchase-list row in opened status. The result's
 * message is set to the success text once the calculation step returns.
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

/**
 * 定标份额分配方式--变更后--综合计算
 */
public class SrcRatioTypeChgAfterHandler implements IDataHandleService {
    private static final long serialVersionUID = 8634249315457733232L;

    @Override
    public HandleResult handle(HandleEvent handleEvent) {
        String message = ResManager.loadKDString("定标份额分配方式--变更后处理--综合计算失败。",
                "SrcRatioTypeChgAfterHandler_0", "scm-src-common", new Object[0]);
        HandleResult result = new HandleResult();
        result.setSuccess(false);

        // The calculation runs before success is set, so the success message is only reached after
        // it returns.
        this.syntheticalCalculate(handleEvent.getObj());

        result.setSuccess(true);
        message = ResManager.loadKDString("定标份额分配方式--变更后处理--综合计算成功。",
                "SrcRatioTypeChgAfterHandler_1", "scm-src-common", new Object[0]);
        result.setMessage(message);
        return result;
    }

    protected void syntheticalCalculate(DynamicObject bidChangeObj) {
        long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
        // Rows are matched by project id together with the opened entry status.
        QFilter qFilter = new QFilter("project", "=", projectId );
        qFilter.and("entrystatus", "=", ProjectStatusEnums.OPENED.getValue());
        // A project with no opened purchase-list rows gets no calculation, but the handler still
        // reports success.
        if ( QueryServiceHelper.exists("src_purlistf7", qFilter.toArray()) ) {
            SrcCalcHelper.syntheticalCalculate("src_compare", projectId);
        }
    }
}
