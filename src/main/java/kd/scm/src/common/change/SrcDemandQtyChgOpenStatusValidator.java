/*
 * Checks, before a demand-quantity change is applied, that the change has rows, that no material
 * appears twice, and that no sourcing project built from the project has been opened. Each failure
 * sets a message and a false success flag on the result produced by the shared validation.
 */
package kd.scm.src.common.change;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 寻源开标状态校验服务
 *
 */
public class SrcDemandQtyChgOpenStatusValidator implements IDataValidateService {

	private static final long serialVersionUID = 1L;

	@Override
	public ValidateResult validate(ValidateEvent validateEvent) {
		// The common check supplies the change component and project; a failed result from it is
		// returned unchanged.
		ValidateResult result = SrcBidChangeUtil.commonValidate(validateEvent, "src_demandqtychg");
		if (!result.isSuccess()) {
			return result;
		}
		DynamicObjectCollection rows = result.getChgCompObj().getDynamicObjectCollection("entryentity");
		if(rows == null || rows.size() == 0){
			result.setMessage(ResManager.loadKDString("立项数量变更分录不能为空。", "SrcDemandQtyChgOpenStatusValidator_0", "scm-src-common",
							new Object[0]));
			result.setSuccess(false);
			return result;
		}
		// Duplicate materials are rejected here because the handle service keeps only one change
		// row per material.
		Map<String, Object> resultMap = SrmCommonUtil.isRepeatForEntry(rows, "material", null, null);
		if (!((Boolean) resultMap.get("succed")).booleanValue()) {
			result.setMessage(resultMap.get("message").toString());
			result.setSuccess(false);
			return result;
		}
		QFilter qfilters = new QFilter("source", "=", SrmCommonUtil.getPkValue(result.getProjectObj()));
		// Any src_projectf7 record sourced from this project whose open status is above the
		// not-opened value blocks the change.
		qfilters.and("openstatus", ">", BidOpenStatusEnums.NOOPEN.getValue());
		if(QueryServiceHelper.exists("src_projectf7", qfilters.toArray())){
			result.setMessage(ResManager.loadKDString("该项目对应的寻源项目已开标，不允许变更。", "SrcDemandQtyChgOpenStatusValidator_1", "scm-src-common",
					new Object[0]));
			result.setSuccess(false);
		}
		return result;
	}
}
