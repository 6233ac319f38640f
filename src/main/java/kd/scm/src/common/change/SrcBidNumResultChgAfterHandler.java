/*
 * Refreshes the project's decision document after a bid-result change. It loads src_decision by
 * the project id, runs the ratio calculation and then the total calculation, resets the notice
 * flags and saves, and finally rebuilds the contract entries. The result is marked successful and
 * logged only after every step has returned.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.HandleEvent;
import kd.scm.pds.common.change.HandleResult;
import kd.scm.pds.common.change.IDataHandleService;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.calc.SrcGlobalCalcContext;
import kd.scm.src.common.calc.ratio.SrcRatioFacade;
import kd.scm.src.common.calc.total.SrcTotalFacade;
import kd.scm.src.common.contract.SrcContractUtils;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 定标、份额、价格变更--处理--综合计算
 **/
public class SrcBidNumResultChgAfterHandler implements IDataHandleService {
	private static final long serialVersionUID = 1L;

	@Override
	public HandleResult handle(HandleEvent handleEvent) {
		String message = ResManager.loadKDString("\u5b9a\u6807\u7ed3\u679c\u3001\u4efd\u989d\u548c\u4ef7\u683c\u53d8\u66f4--\u53d8\u66f4\u540e\u5904\u7406--\u7efc\u5408\u8ba1\u7b97\u5931\u8d25\u3002", "SrcBidNumResultChgAfterHandler_0", "scm-src-common", new Object[0]);
		HandleResult result = new HandleResult();
		result.setSuccess(false);
		long projectId = SrmCommonUtil.getPkValue(handleEvent.getObj().getDynamicObject("project"));
		// The decision is loaded with the project's id as its primary key, and the same object is
		// passed to the notice and contract steps.
		DynamicObject decisionObj = BusinessDataServiceHelper.loadSingle(projectId, "src_decision");
		this.syntheticalCalculate(projectId);
		this.updateNoticeStatus(decisionObj);
		this.updateContractEntry(decisionObj);
		result.setSuccess(true);
		
		message = ResManager.loadKDString("\u5b9a\u6807\u7ed3\u679c\u3001\u4efd\u989d\u548c\u4ef7\u683c\u53d8\u66f4--\u53d8\u66f4\u540e\u5904\u7406--\u7efc\u5408\u8ba1\u7b97\u6210\u529f\u3002", "SrcBidNumResultChgAfterHandler_1", "scm-src-common", new Object[0]);
		result.setMessage(message);
		this.handleLog(handleEvent, message);
		return result;
	}
	
	/**
	 * 更新后分量分析和总额明细统计
	 * @param projectId
	 */
	protected void syntheticalCalculate(long projectId) {
		SrcGlobalCalcContext globalContext = new SrcGlobalCalcContext();
		// Flag 1 allows the combined calculation. Ratios are calculated before totals, both
		// against src_decision for this project.
		globalContext.setIsAllowSynthCalc(1);
		SrcRatioFacade.getInstance().calculate("src_decision", projectId, globalContext, Boolean.FALSE);
		SrcTotalFacade.getInstance().calculate("src_decision", projectId, globalContext, Boolean.FALSE);
	}
	
	protected void updateNoticeStatus(DynamicObject decisionObj) {
		// Sets isneedinvite to "1" and clears both notice flags, saving the decision before its
		// contract entries are rebuilt.
		decisionObj.set("isneedinvite", "1");
		decisionObj.set("iswinnotice", false);
		decisionObj.set("isendnotice", false);
		PdsCommonUtils.saveDynamicObjects(decisionObj);
	}
	
	protected void updateContractEntry(DynamicObject decisionObj) {
		ExtPluginContext context = new ExtPluginContext();
		context.setBillObj(decisionObj);
		// Existing entries are deleted before new ones are created, so the rebuilt entries are not
		// added alongside the old ones.
		SrcContractUtils.deleteContractEntry(context);
		SrcContractUtils.createContractEntry(context);
	}
	
	public void handleLog(HandleEvent handleEvent, String message) {
		DynamicObject bidChange = handleEvent.getObj();
		SrcBidChangeUtil.log(bidChange, message);
	}
}
