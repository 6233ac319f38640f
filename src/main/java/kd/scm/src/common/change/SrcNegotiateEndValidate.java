/*
 * Decides whether an early end may be submitted for a negotiation bill. validate starts from a
 * failed result and returns at the first check that fails, each with its own message. The checks
 * are: project filled in, change data found (from the event params when params are passed,
 * otherwise from the change bill), negotiation bill referenced, bill audited, and bill not yet
 * bid-opened. Unlike the deadline-change check, it tests no date and takes no project lock.
 */
package kd.scm.src.common.change;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * @description: 议价终止校验
 */
public class SrcNegotiateEndValidate implements IDataValidateService {
    private static final long serialVersionUID = 1L;

    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = new ValidateResult();
        // 默认校验失败
        result.setSuccess(false);

        DynamicObject bidChangeObj = (DynamicObject) validateEvent.getObj();

        // 验证寻源项目
        DynamicObject projectObj = bidChangeObj.getDynamicObject("project");
        if (null == projectObj) {
            result.setMessage(ResManager.loadKDString("请填写“寻源项目”。", "SrcNegotiateEndValidate_0", "scm-src-common", new Object[0]));
            return result;
        }

        // 验证变更数据
        DynamicObject chgDataObj = null;
        Map<String, Object> params = validateEvent.getParams();
        // 有校验参数时取参数中的变更数据，否则取单据中的变更数据
        if (null != params) {
            Object endChgObj = params.get("src_negotiate_end");
            if (null != endChgObj && endChgObj instanceof DynamicObject) {
                chgDataObj = (DynamicObject) endChgObj;
            }

        } else {
            chgDataObj = TemplateUtil.getCompData(bidChangeObj, "src_negotiate_end");
        }
        if (null == chgDataObj) {
            result.setMessage(ResManager.loadKDString("请确认已“保存”数据，如未保存数据，将无法提交成功。", "SrcNegotiateEndValidate_1", "scm-src-common", new Object[0]));
            return result;
        }

        // 验证议价单号
        DynamicObject negotiateObj = chgDataObj.getDynamicObject("negotiate");
        if (null == negotiateObj) {
            result.setMessage(ResManager.loadKDString("议价单号不允许为空。", "SrcNegotiateEndValidate_2", "scm-src-common", new Object[0]));
            return result;
        }

        // 未审核的议价单不允许变更
        if (!BillStatusEnum.AUDIT.getVal().equals(negotiateObj.getString("billstatus"))) {
            result.setMessage(ResManager.loadKDString("该议价单未审核，请直接修改或删除即可，无需进行变更。", "SrcNegotiateEndValidate_3", "scm-src-common", new Object[0]));
            return result;
        }

        // 已开标的变更校验
        if (negotiateObj.getBoolean("isquotebidopen")) {
            result.setMessage(ResManager.loadKDString("该议价单已开标，不允许进行变更。", "SrcNegotiateEndValidate_4", "scm-src-common", new Object[0]));
            return result;
        }

        result.setSuccess(true);
        return result;
    }

}
