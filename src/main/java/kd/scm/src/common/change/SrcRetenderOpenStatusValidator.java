/*
 * Checks the change's project before a retender. A missing project fails without a message. A
 * src_decision record at submit status or later blocks it, and the sourcing type must be one of
 * four bid types. If a retender component exists, its isreturnbid flag picks the rule. Returning
 * technical bids needs a technical, business or full opened status. Returning business bids needs
 * open type "2" with the status still technically opened. Every failure returns at once.
 */
package kd.scm.src.common.change;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 校验项目开标类型与子单据开标状态
 */
public class SrcRetenderOpenStatusValidator implements IDataValidateService {
    private static final long serialVersionUID = 1L;
    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = new ValidateResult();

        final DynamicObject projectObj = (DynamicObject) validateEvent.getObj().get("project");
        if (null == projectObj) {
            // Unlike the other failures, no message is set here.
            result.setSuccess(false);
            return result;
        }

        // 定标单已提交或已审核时不允许
        QFilter qfilter = new QFilter("id", "=", SrmCommonUtil.getPkValue(projectObj));
        // Relies on status values ordering so that submitted and later statuses compare at or
        // above SUBMIT.
        qfilter.and("billstatus", ">=", BillStatusEnum.SUBMIT.getVal());
        if (QueryServiceHelper.exists("src_decision", qfilter.toArray())) {
            return getUnSuccedResult(result, ResManager.loadKDString("本项目定标单已提交或已审核，不允许退回重新投标。", "SrcRetenderOpenStatusValidator_4", "scm-src-common"));
        }

        // 寻源方式为招标/自主招标/定向招标/比选才允许退回重新投标
        Set<String> sourceTypeSet = PdsCommonUtils.buildSet(new String[]
            {
                SourceTypeEnums.BID.getValue(), // 招标
                SourceTypeEnums.BID2.getValue(),// 自主招标
                SourceTypeEnums.BID3.getValue(),// 定向招标
                SourceTypeEnums.BID4.getValue() // 比选
        });
        // The sourcing type is compared by its number through a dotted path; a null number also
        // fails the set check.
        String sourcetype = projectObj.getString("sourcetype.number");
        if (!sourceTypeSet.contains(sourcetype)) {
            return getUnSuccedResult(result, ResManager.loadKDString("寻源方式必须为“招标/自主招标/定向招标/比选”，才允许退回重新投标。", "SrcRetenderOpenStatusValidator_5", "scm-src-common"));
        }

        DynamicObject compObj = getCompObj(validateEvent, "src_retender");
        // Without a component, only the project-level checks above apply and the default result is
        // returned.
        if (null == compObj) {
        	return result;
        }

        if (compObj.getBoolean("isreturnbid")) {// 退回技术标
        	// 校验开标状态
        	// 已开技术标/已开商务标/已开标，才允许退回重新投标
        	String openStatus = projectObj.getString("openstatus");
    		if (!BidOpenStatusEnums.TECOPEN.getValue().equals(openStatus) 
    			&& !BidOpenStatusEnums.BIZOPEN.getValue().equals(openStatus) 
    			&& !BidOpenStatusEnums.OPEN.getValue().equals(openStatus)) {
    			return getUnSuccedResult(result, ResManager.loadKDString("已开技术标/已开商务标/已开标，才允许退回重新投标。", "SrcRetenderOpenStatusValidator_3", "scm-src-common"));
    		}
        } else {// 退回商务标
        	// 校验开标顺序
        	// 开标顺序为先开技术标后开商务才允许退回重新投标
        	String opentype = projectObj.getString("opentype");
    		// Only open type "2" passes, which the message names as the technical-first,
    		// business-second order.
    		if (!"2".equals(opentype)) {
    			return getUnSuccedResult(result, ResManager.loadKDString("开标顺序为先开技术后开商务，才允许退回重新投标。", "SrcRetenderOpenStatusValidator_1", "scm-src-common"));
    		}
        	
        	// 校验开标状态
        	// 已开技术标、未开商务标，才允许退回重新投标
        	String openstatus = projectObj.getString("openstatus");
    		// Only TECOPEN passes here, so a project already business-opened or fully opened can't
    		// have business bids returned.
    		if (!BidOpenStatusEnums.TECOPEN.getValue().equals(openstatus)) {
    			return getUnSuccedResult(result, ResManager.loadKDString("已开技术标、未开商务标，才允许退回重新投标。", "SrcRetenderOpenStatusValidator_2", "scm-src-common"));
    		}
        }
        
        return result;
    }
}
