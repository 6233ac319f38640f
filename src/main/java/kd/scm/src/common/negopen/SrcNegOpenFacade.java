/*
 * Entry points for negotiation-bill actions: open, confirm, revoke, offline detail creation and
 * tip-message preparation, plus the pre-open validation used by the auto-open task. Each action
 * builds a fresh SrcNegOpenContext from the bill reloaded by its key. It then runs the plugins
 * that SrcNegOpenFactory returns for that action in list order, and all of them share that one
 * context. Confirm also saves the audit value into the bill's bizstatus after its plugins have
 * run.
 */
package kd.scm.src.common.negopen;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.SrcNegotiatetypeEnums;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.validator.ISrcValidator;
import kd.scm.pds.common.validator.SrcValidatorData;
import kd.scm.src.common.util.SrcNegotiateUtil;

import org.apache.commons.lang.StringUtils;

public class SrcNegOpenFacade {

    public static SrcNegOpenContext createContext(DynamicObject billObj) {
        SrcNegOpenContext context = new SrcNegOpenContext();

        // Only the primary key of billObj is used here, so every action works from stored data
        // rather than from the caller's possibly modified object.
        DynamicObject negBillObj = BusinessDataServiceHelper.loadSingle(billObj.getPkValue(), "src_negotiatebill");
        context.setNegBillObj(negBillObj);

        //ng.project
        DynamicObject projectObj = context.getNegBillObj().getDynamicObject("project");
        context.setProjectObj(projectObj);

        // ng.project.id
        context.setProjectId(SrmCommonUtil.getPkValue(projectObj));

        //轮次
        String turns = context.getNegBillObj().getString("turns");
        context.setTurns(turns);

        //议价方式
        String negotiateType = context.getNegBillObj().getString("negotiatetype");
        context.setNegotiateType(negotiateType);
        // Either of the two offline values sets the flag; any other value, including null, leaves
        // it false.
        if (StringUtils.equals(SrcNegotiatetypeEnums.OFFLINE_PURLIST.getValue(), negotiateType) || StringUtils.equals(SrcNegotiatetypeEnums.OFFLINE_PACKAGE.getValue(), negotiateType)) {
            //线下议价
            context.setOffline(true);
        }
        return context;
    }

    /**
     * 开标
     *
     * @param negBillObj
     */
    public static void negOpenHandle(DynamicObject negBillObj) {
        // All prepare plugins finish before any handle plugin runs, so the handlers can rely on
        // whatever the prepares put in the context. The second call resolves to the private
        // overload that takes the context.
        SrcNegOpenContext context = createContext(negBillObj);
        negOpenPrepare(context);
        negOpenHandle(context);
    }

    /**
     * 开标准备
     *
     * @param context
     */
    private static void negOpenPrepare(SrcNegOpenContext context) {
        List<ISrcNegOpenPrepare> handlers = SrcNegOpenFactory.getNegOpenPrepareInstances();
        for (ISrcNegOpenPrepare handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 开标处理
     *
     * @param context
     */
    private static void negOpenHandle(SrcNegOpenContext context) {
        List<ISrcNegOpenHandler> handlers = SrcNegOpenFactory.getNegOpenHandlerInstances();
        for (ISrcNegOpenHandler handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 更新业务状态
     *
     * @param billObj
     */
    public static void updateNegBizStatus(DynamicObject billObj) {
        // Writes the audit value into bizstatus, not billstatus, and saves the object passed in.
        billObj.set("bizstatus", BillStatusEnum.AUDIT.getVal());
        SaveServiceHelper.save(new DynamicObject[]{billObj});
    }

    /**
     * @Description 自动开标校验
     */
    public static String negAutoOpenVerify(DynamicObject billObj) {
        // Validators are looked up by the simple name of ISrcNegOpenValidator, and the bill passes
        // at once when none is registered.
        List<ISrcValidator> validators = ExtPluginFactory.getInstance()
                .getExtPluginInstancesSingle(ISrcNegOpenValidator.class.getSimpleName(), null);
        if (null == validators || validators.size() == 0) {
            return "succed";
        }
        SrcValidatorData context = new SrcValidatorData();
        context.setBillObj(billObj);
        context.setSucced(true);
        // All validators run against one SrcValidatorData with no early exit, so a later validator
        // sees the result of an earlier one and can add to it.
        for (ISrcValidator validator : validators) {
            validator.validate(context);
        }
        if (context.isSucced()) {
            return "succed";
        } else {
            // Returns the accumulated message, and callers treat any value other than "succed" as
            // a failure.
            return context.getMessage();
        }
    }

    /**
     * 立即确认
     *
     * @param negBillObj
     */
    public static void negAuditHandle(DynamicObject negBillObj) {
        SrcNegOpenContext context = createContext(negBillObj);
        // The bill-info prepares run first so that the confirm plugins find the context filled;
        // the status is saved last, on the reloaded bill held by the context.
        getNegBillInfo(context);
        List<ISrcNegAuditHandler> handlers = SrcNegOpenFactory.getNegAuditHandlerInstances();
        for (ISrcNegAuditHandler handler : handlers) {
            handler.process(context);
        }
        updateNegBizStatus(context.getNegBillObj());
    }

    /**
     * 线下议价时生成议价明细
     *
     * @param negBillObj
     */
    public static void negDetailsHandle(DynamicObject negBillObj) {
        SrcNegOpenContext context = createContext(negBillObj);
        // Bill info is gathered for every negotiation type, but details are created only for the
        // offline ones.
        getNegBillInfo(context);
        if (context.isOffline()) {
            //线下议价
            SrcNegotiateUtil.createNegDetails(context);
        }
    }

    /**
     * 撤销处理
     *
     * @param negBillObj
     */
    public static void negUnAuditHandle(DynamicObject negBillObj) {
        // Unlike confirm and detail creation, revoke runs its plugins without the bill-info
        // prepares.
        SrcNegOpenContext context = createContext(negBillObj);
        List<ISrcNegUnAuditHandler> handlers = SrcNegOpenFactory.getNegUnAuditHandlerInstances();
        for (ISrcNegUnAuditHandler handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 获取谈判单信息
     *
     * @param context
     */
    public static void getNegBillInfo(SrcNegOpenContext context) {
        List<ISrcNegOpenPrepare> handlers = SrcNegOpenFactory.getNegBillInfoPrepareInstances();
        for (ISrcNegOpenPrepare handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 获取开标提示信息
     *
     * @param negBillObj
     * @return
     */
    public static SrcNegOpenContext getNegOpenTipMessage(DynamicObject negBillObj) {
        // Returns the context so that the caller can read the message and isSucced after the
        // tip-message prepares have run.
        SrcNegOpenContext context = createContext(negBillObj);
        List<ISrcNegOpenPrepare> handlers = SrcNegOpenFactory.getNegOpenTipMessagePrepareInstances();
        for (ISrcNegOpenPrepare handler : handlers) {
            handler.process(context);
        }
        return context;
    }
}
