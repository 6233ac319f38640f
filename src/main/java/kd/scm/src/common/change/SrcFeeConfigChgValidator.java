/*
 * Decides whether a project's fee setting may be changed. It returns a ValidateResult that fails
 * with the message of the first check that trips, or succeeds when none does. It loads the project
 * and requires the fee-setting component in its template. It then branches on whether a matching
 * fee-setting record exists: in that case payment rows must already exist, and otherwise the
 * fee-management record or the project itself must be audited, depending on the flow. Any supplier
 * payment whose status is neither unpaid nor returned blocks the change. Every lookup keys on the
 * same project id, and each failing check returns at once.
 */
package kd.scm.src.common.change;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.pds.common.enums.PayStatusEnums;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.PdsFlowConfigUtils;
import kd.scm.pds.common.util.TemplateUtil;

/**
*
* <p>Title:收费设置变更有效性校验</p>
*
*/
public class SrcFeeConfigChgValidator implements IDataValidateService{
	
	private static final long serialVersionUID = 1L;

	@Override
	public ValidateResult validate(ValidateEvent validateEvent) {
		ValidateResult result = new ValidateResult();
		// 项目id
		long projectId = SrmCommonUtil.getPkValue(validateEvent.getObj().getDynamicObject("project"));
		DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, "src_project");
		// Component keys gathered from the template entries of the loaded project. The check below
		// needs the fee-setting component key among them, or the change is refused before any fee
		// data is queried.
		List<String> compKeys = TemplateUtil.getAllCompKeyListByTplEntry(projectObj);
		if(!compKeys.contains("src_paymanage_cfg")) {// 项目模板不包含收费设置组件
			result.setMessage(ResManager.loadKDString("本项目没有收费设置组件，不能进行收费设置变更。", "SrcFeeConfigChgValidator_0", "scm-src-common"));
			result.setSuccess(false);
			return result;
		}
		// 排除收费方式为免费的收费设置
		QFilter cfgFilter = new QFilter("id", "=",projectId);
		cfgFilter.and("feeway.number", "!=", "C020701");
		// The fee-setting query matches a record whose own id equals the project id and whose fee
		// way number is not C020701. A hit sends control to the payment-row check, and no hit
		// sends it to the audit checks.
		if(QueryServiceHelper.exists("src_paymanage_cfg",cfgFilter.toArray())) {// 存在收费
			QFilter payFilter = new QFilter("project", "=",projectId);// 判断是否生成了收费明细 
			if(!QueryServiceHelper.exists("src_payment",payFilter.toArray())) {
				result.setMessage(ResManager.loadKDString("收费设置未审核(未生成收费明细)，不需要进行变更，请直接修改收费设置。", "SrcFeeConfigChgValidator_2", "scm-src-common"));
				result.setSuccess(false);
				return result;
			}
		}else {// 免费，判断前置节点为收费管理(未配置，则为启动项目)
			// One filter serves both branches below: a record whose id equals the project id and
			// whose status is audited. It is queried against fee management when the flow has that
			// node, and against the project otherwise.
			QFilter projectFilter = new QFilter("id", "=", projectId);
			projectFilter.and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
			if(PdsFlowConfigUtils.existsSpecificNode(projectObj, PdsBizNodeEnums.PAYMANAGE.getValue())) {// 配置了收费管理节点的，判断是否已审核
				if(!QueryServiceHelper.exists("src_paymanage", projectFilter.toArray())) {
					result.setMessage(ResManager.loadKDString("收费管理未审核，无需变更，请修改收费设置。", "SrcFeeConfigChgValidator_3", "scm-src-common"));
					result.setSuccess(false);
					return result;
				}
			}else {
				if(!QueryServiceHelper.exists("src_project", projectFilter.toArray())) {
					result.setMessage(ResManager.loadKDString("项目启动未审核，不需要进行变更，请直接修改收费设置。", "SrcFeeConfigChgValidator_4", "scm-src-common"));
					result.setSuccess(false);
					return result;
				}
			}
		}
		// 供应商缴费状态为 未缴费 已退回的，可进行变更 ，其余情况，不能变更
		QFilter payStatusFilters = new QFilter("project", "=", projectId);
		// Runs only once the checks above have passed. The two not-equal conditions leave payment
		// rows in any other status, and a single such row fails the whole validation.
		payStatusFilters.and("paystatus", "!=", PayStatusEnums.NOPAY.getValue());
		payStatusFilters.and("paystatus", "!=", PayStatusEnums.RETURNED.getValue());
		if(QueryServiceHelper.exists("tnd_payment",payStatusFilters.toArray())) {
			result.setMessage(ResManager.loadKDString("本项目供应商已经缴费，不允许进行收费设置变更，请退回缴费后，再进行变更。", "SrcFeeConfigChgValidator_1", "scm-src-common"));
			result.setSuccess(false);
			return result;
		}
		result.setSuccess(true);
		return result;
	}
	
}
