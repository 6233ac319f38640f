/*
 * Blocks a scheme or evaluator change when the sourcing stage named by the change template has a
 * bill past the saved status. The project is reloaded in full, and the template number picks which
 * stage bills to check. Unknown template numbers, or a missing project, return the result with no
 * failure recorded.
 */
package kd.scm.src.common.change;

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
import kd.scm.src.common.util.SrcBidCompTplUtil;
import kd.scm.src.common.util.SrcSchemeChgUtils;

public class SrcBidSchemeChgBillStatusValidator implements IDataValidateService {

	private static final long serialVersionUID = 1L;

	public ValidateResult validate(ValidateEvent validateEvent) {
		ValidateResult result = new ValidateResult();
		DynamicObject projectObj = (DynamicObject)validateEvent.getObj().get("project");
		if(null == projectObj) {
			return result;
		}
		projectObj = BusinessDataServiceHelper
                .loadSingle(projectObj.getPkValue(), "src_project");
		//判断变更方案
		DynamicObject templateObj = (DynamicObject)validateEvent.getObj().get("template");
		String templateNumber = SrcSchemeChgUtils.getTemplateNumber(templateObj);
		// Matches the stage bill whose id equals the project id and whose billstatus is not the
		// saved value. An exists hit therefore means that stage has moved past saved.
		QFilter qfilter=new QFilter("id", "=", SrmCommonUtil.getPkValue(projectObj));
		qfilter.and("billstatus", "not in", BillStatusEnum.SAVE.getVal());
		switch (templateNumber) {
		case "SYS099"://寻源变更方案-资审变更
			boolean exists = QueryServiceHelper.exists("src_aptitudeaudit", qfilter.toArray());
			if(exists) {
				getUnSuccedResult(result, ResManager.loadKDString("该寻源项目的资质审查为非暂存状态，不允许变更方案和评委。", "SrcBidSchemeChgBillStatusValidator_5", "scm-src-common", new Object[0]));
			}
			break;
		case "SYS100"://寻源变更方案-资后审变更
			boolean auditExists = QueryServiceHelper.exists("src_aptitudeaudit2", qfilter.toArray());
			if(auditExists) {
				getUnSuccedResult(result, ResManager.loadKDString("该寻源项目的资质后审为非暂存状态，不允许变更方案和评委。", "SrcBidSchemeChgBillStatusValidator_6", "scm-src-common", new Object[0]));
			}
			break;
		case "SYS101"://变更开标与评标
			// A project that has a scorer-task node is judged only on that node. Otherwise the
			// technical-bid and commercial-bid opening nodes are checked.
			if(SrcBidCompTplUtil.hasNode(projectObj, "src_scorertask")) {
				boolean bridExists = QueryServiceHelper.exists("src_scorertask", qfilter.toArray());
				if(bridExists) {
					getUnSuccedResult(result, ResManager.loadKDString("该寻源项目的开标与评标为非暂存状态，不允许变更方案和评委。", "SrcBidSchemeChgBillStatusValidator_7", "scm-src-common", new Object[0]));
				}
			}else {
				// The isXUnAudit flags start true, so a node missing from the project never counts
				// as past saved.
				boolean hasTecNode = false,hasBizNode = false,isTecUnAudit = true,isBizUnAudit = true;
				if (SrcBidCompTplUtil.hasNode(projectObj, "src_bidassess")) {
					hasTecNode = true;
					boolean techExists = QueryServiceHelper.exists("src_bidassess", qfilter.toArray());
					if(techExists) {//非暂存态
						isTecUnAudit = false;
					}
				}
				if(SrcBidCompTplUtil.hasNode(projectObj, "src_compare")) {
					hasBizNode = true;
					boolean bizExists = QueryServiceHelper.exists("src_compare", qfilter.toArray());
					if(bizExists) {//非暂存态
						isBizUnAudit = false;
					}
				}
				// With both nodes present, the change fails only when both are past saved.
				// Example: technical submitted and commercial still saved gives isTecUnAudit false
				// and isBizUnAudit true, so no failure is recorded.
				if(hasTecNode && hasBizNode) {
					if(!isTecUnAudit && !isBizUnAudit) {//非暂存态
						getUnSuccedResult(result, ResManager.loadKDString("该寻源项目的开技术标和开商务标为非暂存状态，不允许变更方案和评委。", "SrcBidSchemeChgBillStatusValidator_8", "scm-src-common", new Object[0]));
					}
				}else if(hasTecNode) {
					if(!isTecUnAudit) {//有技术标节点且为非暂存态
						getUnSuccedResult(result, ResManager.loadKDString("该寻源项目的开技术标为非暂存状态，不允许变更方案和评委。", "SrcBidSchemeChgBillStatusValidator_9", "scm-src-common", new Object[0]));
					}
				}else if(hasBizNode) {
					if(!isBizUnAudit) {//有商务标节点且为非暂存态
						getUnSuccedResult(result, ResManager.loadKDString("该寻源项目的开商务标为非暂存状态，不允许变更方案和评委。", "SrcBidSchemeChgBillStatusValidator_10", "scm-src-common", new Object[0]));
					}
				}
			}
			break;
		// Template numbers not listed above pass without any status check.
		default:
		
			break;
		}
		return result;
	}
}
