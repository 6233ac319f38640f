/*
 * Decides whether a project's subject matter may be changed. It fails with a message when the
 * project is missing, when SrcContractUtils reports a pushed contract, or when the flow forbids
 * changes after an audited award decision, and succeeds otherwise. allowChangeMaterialInfo returns
 * null to allow and a message to block.
 */
package kd.scm.src.common.change;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.src.common.contract.SrcContractUtils;

/**
*
* <p>Title:标的指定变更有效性校验</p>
* <p>Description:处理标的指定信息</p>
*
*/
public class SrcMaterialChgValidateService implements IDataValidateService{

	private static final long serialVersionUID = 1L; 

	@Override
	public ValidateResult validate(ValidateEvent validateEvent) {
		ValidateResult result = new ValidateResult();
		// 定标后的项目
		DynamicObject projectObj = (DynamicObject) validateEvent.getObj().get("project");
		if(null == projectObj) {
			// A missing project fails with an empty message.
			return getUnSuccedResult(result,"");
		}
        // 已推合同
		String message = SrcContractUtils.contractHasPush(projectObj);
		if(null != message) {
			return getUnSuccedResult(result,message);
		}
		// 定标后流程处理
		String message1 = allowChangeMaterialInfo(projectObj);
		if(null != message1) {
			return getUnSuccedResult(result,message1);
		}
		result.setSuccess(true);
		return result;
	}
	
	private String allowChangeMaterialInfo(DynamicObject projectObj) {
		String message = null;
		// 采购流程
		long flowId = projectObj.getLong("srctype.id"); 
		// 查询
		QFilter flowFilter = new QFilter("id", "=", flowId);
		// If no flow config is found, or the config's change flag is set, the change is allowed
		// without looking at the award decision.
		DynamicObject folwObj = QueryServiceHelper.queryOne("pds_flowconfig", "ischgmaterial", flowFilter.toArray());
		if(folwObj == null) {
			return message;
		}
		boolean ischgmaterial = folwObj.getBoolean("ischgmaterial");
		if(ischgmaterial) {
			return message;
		}
		// 定标审核后不允许修改标的信息
		QFilter qfilter = new QFilter("id", "=", SrmCommonUtil.getPkValue(projectObj));
		// The decision record must have an id equal to the project id and be audited for the
		// change to be blocked.
		qfilter.and("billstatus","=", BillStatusEnum.AUDIT.getVal());
		if(QueryServiceHelper.exists("src_decision", qfilter.toArray())) {
			message = ResManager.loadKDString("该项目已定标审核，且该寻源流程在定标后不允许再修改标的信息，所以不允许进行此操作。"
					,"SrcMaterialChgValidateService_0", "scm-src-common");
		}
		return message;
	}
	
}
