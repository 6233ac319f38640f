/*
 * Decides whether a quote-deadline change may be submitted for a negotiation bill. validate starts
 * from a failed result and returns at the first check that fails, each with its own message. The
 * checks are: project filled in, change data found, negotiation bill referenced, bill audited, not
 * yet bid-opened, new deadline present and not earlier than now, and the project's auto bid-open
 * lock obtainable. Success is set only after every check passes.
 */
package kd.scm.src.common.change;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcProjectLockUtil;

/**
 * @description: 议价单报价截止时间变更验证
 */

public class SrcNegotiateDeadlineChgValidate implements IDataValidateService {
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
            result.setMessage(ResManager.loadKDString("请填写“寻源项目”。", "SrcNegotiateDeadlineChgValidate_0", "scm-src-common", new Object[0]));
            return result;
        }

        // 验证变更数据
        DynamicObject chgDataObj = null;
        Map<String, Object> params = validateEvent.getParams();
        // 有校验参数时取参数中的变更数据，否则取单据中的变更数据
        if (null != params) {
            Object timdChgObj = params.get("src_negotiate_timechg");
            if (null != timdChgObj && timdChgObj instanceof DynamicObject) {
                chgDataObj = (DynamicObject) timdChgObj;
            }

        } else {
            chgDataObj = TemplateUtil.getCompData(bidChangeObj, "src_negotiate_timechg");
        }
        if (null == chgDataObj) {
            result.setMessage(ResManager.loadKDString("请确认已“保存”数据，如未保存数据，将无法提交成功。", "SrcNegotiateDeadlineChgValidate_1", "scm-src-common", new Object[0]));
            return result;
        }

        // 验证议价单号
        DynamicObject negotiateObj = chgDataObj.getDynamicObject("negotiate");
        if (null == negotiateObj) {
            result.setMessage(ResManager.loadKDString("议价单号不允许为空。", "SrcNegotiateDeadlineChgValidate_2", "scm-src-common", new Object[0]));
            return result;
        }

        // 未审核的议价单不允许变更
        if (!BillStatusEnum.AUDIT.getVal().equals(negotiateObj.getString("billstatus"))) {
            result.setMessage(ResManager.loadKDString("该议价单未审核，请直接修改或删除即可，无需进行变更。", "SrcNegotiateDeadlineChgValidate_3", "scm-src-common", new Object[0]));
            return result;
        }
        // 已开标的变更校验
        if (negotiateObj.getBoolean("isquotebidopen")) {
            result.setMessage(ResManager.loadKDString("该议价单已开标，不允许进行变更。", "SrcNegotiateDeadlineChgValidate_4", "scm-src-common", new Object[0]));
            return result;
        }

        // 验证截止时间
        Date newDeadline = chgDataObj.getDate("deadline");
        Date currentTime = TimeServiceHelper.now();
        if (newDeadline == null) {
            result.setMessage(ResManager.loadKDString("报价截止时间(变更后)不允许为空。",
                    "SrcNegotiateDeadlineChgValidate_5", "scm-src-common", new Object[0]));
            return result;
        }
        // Date.before is strict, so a deadline equal to the current instant passes, while one a
        // single millisecond earlier fails.
        if (newDeadline.before(currentTime)) {
            result.setMessage(ResManager.loadKDString("报价截止时间(变更后)不允许早于当前时间。",
                    "SrcNegotiateDeadlineChgValidate_6", "scm-src-common", new Object[0]));
            return result;
        }

        // 验证项目的锁定状态
        String lockKey = SrcProjectLockUtil.getBidAutoLockKey(projectObj.getLong("id"));
        if (!SrcProjectLockUtil.tryLockProject(lockKey)) {
            result.setMessage(ResManager.loadKDString("当前项目自动开标任务正在执行，不允许变更。", "SrcNegotiateDeadlineChgValidate_7", "scm-src-common", new Object[0]));
            SrcProjectLockUtil.unLockProject(lockKey);
            return result;
        }

        SrcProjectLockUtil.unLockProject(lockKey);
        result.setSuccess(true);
        return result;
    }
}
