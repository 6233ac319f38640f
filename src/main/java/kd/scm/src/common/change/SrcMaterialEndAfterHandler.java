/*
 * After a subject-matter change, reruns the comparison calculation for the project when it still
 * has open purchase-list rows, and reports success.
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

public class SrcMaterialEndAfterHandler implements IDataHandleService {
	
	private static final long serialVersionUID = 8634249315457733232L;

	@Override
	public HandleResult handle(HandleEvent handleEvent) {
		String message = ResManager.loadKDString("标的流标--变更后处理--综合计算失败。", 
			"SrcMaterialEndAfterHandler_0", "scm-src-common");
		
		// The failure flag and message are replaced once the calculation returns. If it throws,
		// the exception leaves handle and no result is returned.
		HandleResult result = new HandleResult();
		result.setSuccess(false);
		syntheticalCalculate(handleEvent.getObj());
		result.setSuccess(true);
		message = ResManager.loadKDString("标的流标--变更后处理--综合计算成功。", 
				"SrcMaterialEndAfterHandler_2", "scm-src-common");
		result.setMessage(message);
		return result;
	}
	
	/**
	 * 综合计算
	 * @param bidChangeObj 变更单
	 */
	protected  void syntheticalCalculate(DynamicObject bidChangeObj) {
		long projectId = SrmCommonUtil.getPkValue(bidChangeObj.getDynamicObject("project"));
		// 未作废的项目
		QFilter qFilter = new QFilter("project", "=", projectId);
		// The recalculation only runs when at least one open purchase-list row exists. Without
		// one, handle still reports success.
		qFilter.and("entrystatus", "=", ProjectStatusEnums.OPENED.getValue());
		if(QueryServiceHelper.exists("src_purlistf7", qFilter.toArray())) {
			// 变更后，进行综合计算
			SrcCalcHelper.syntheticalCalculate("src_compare", projectId);
		}
	}

}
