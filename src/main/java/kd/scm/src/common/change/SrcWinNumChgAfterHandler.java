/*
 * Reruns the comprehensive calculation after a project's winning-supplier count changes. handle
 * passes the change bill to syntheticalCalculate, which runs the src_compare calculation only when
 * the project has at least one src_purlistf7 row whose entrystatus is opened. handle reports
 * success whenever that call returns; it has no catch, so an exception from the calculation
 * propagates to the caller.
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
 *
 * @description 中标供应商数量变更后处理插件 <br>
 *              1.重新综合计算
 *
 */
public class SrcWinNumChgAfterHandler implements IDataHandleService {

	/** serialVersionUID */
	private static final long serialVersionUID = 8634249315457733232L;

	@Override
	public HandleResult handle(HandleEvent handleEvent) {

		String message = ResManager.loadKDString("中标供应商数量--变更后处理--综合计算失败。",
				"SrcWinNumChgAfterHandler_0", "scm-src-common", new Object[0]);
		HandleResult result = new HandleResult();
		result.setSuccess(false);
		syntheticalCalculate(handleEvent.getObj());
		result.setSuccess(true);
		message = ResManager.loadKDString("中标供应商数量--变更后处理--综合计算成功。",
				"SrcWinNumChgAfterHandler_1", "scm-src-common", new Object[0]);
		result.setMessage(message);

		return result;
	}

    /**
     * 综合计算
     *
     * @param bidChangeObj 变更单
     */
    protected void syntheticalCalculate(DynamicObject bidChangeObj) {

        long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
        QFilter qFilter = new QFilter("project", "=", projectId);
        qFilter.and("entrystatus", "=", ProjectStatusEnums.OPENED.getValue());
        // Without an opened purchase-list row there is nothing to recalculate, and the method
        // returns quietly.
        if (QueryServiceHelper.exists("src_purlistf7", qFilter.toArray())) {
            SrcCalcHelper.syntheticalCalculate("src_compare", projectId);
        }
    }
}
