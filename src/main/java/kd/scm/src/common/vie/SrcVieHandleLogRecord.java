/*
 * Records a bid handling action in two logs and then notifies suppliers. process first writes a
 * system app log built from the view and the context. It then collects all bid suppliers of the
 * project and turns and writes a business operation log for them. The new log's primary key is
 * stored as the context bill id, and each supplier gets a bid message tied to that id. The
 * operation name and description depend on the form. On src_vie_exception they come from the
 * result combo and the opinion field; for handle type E they are the restart texts; otherwise they
 * stay unset.
 */
package kd.scm.src.common.vie;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.bizop.PdsBizOperateLogUtils;
import kd.scm.pds.common.util.ComboEditUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 记录日志
 */
public class SrcVieHandleLogRecord implements ISrcVieAuthorityVerify {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsVieContext context) {

        // 记录系统日志
        ILogService logService = (ILogService)ServiceFactory.getService(ILogService.class);
        AppLogInfo logInfo = buildLogInfo(context);
        logService.addLog(logInfo);

        Set<Long> supplierIds = PdsVieHelper.getAllVieSupplierIdSet(context.getProjectId(), context.getTurns());
        // 执行记录业务操作日志

        DynamicObject logObj = recordBizOpLog(context, supplierIds);

        // SrcVieHandleSendMessage reads context.getBillId() as the pds_bizoperatelog record to
        // send. It therefore depends on this id being set first.
        context.setBillId(PdsCommonUtils.object2Long(logObj.getPkValue()));

        // Uses the bill id just set, so each supplier message refers to the operation log record
        // created above.
        PdsVieHelper.setAllSupplierVieMessage(context, supplierIds, context.getBillId());

    }

    /**
     * 操作日志
     *
     * @param context
     */
    protected AppLogInfo buildLogInfo(PdsVieContext context) {
        DynamicObject billObj = context.getView().getModel().getDataEntity();
        // 构造日志服务参数
        AppLogInfo logInfo = new AppLogInfo();
        /**
         * 客户端类型
         */
        logInfo.setClientType(RequestContext.get().getClient());
        logInfo.setClientIP(PdsCommonUtils.getLoginIp());
        logInfo.setBizAppID("0DUM2+6E41IA");
        logInfo.setBizObjID("src_vie_online");
        Long orgId = context.getVieBillObj().getLong("org.id");
        // A null org id, or one equal to 0 (Long.compare returns 0), falls back to the request's
        // current org.
        if (null == orgId || 0L == Long.compare(0L, orgId)) {
            logInfo.setOrgID(RequestContext.get().getOrgId());
        } else {
            logInfo.setOrgID(orgId);
        }
        // 竞价异常处理的操作日志记录
        if ("src_vie_exception".equals(context.getView().getEntityId())) {
            // The handle type is looked up as a value of the combo field result, and the matching
            // combo key becomes the operation name.
            String opName = ComboEditUtils.getComboKeyByValue(context.getView().getModel().getDataEntity(), "result",
                context.getHandleType());
            logInfo.setOpName(opName);
            logInfo.setOpDescription(billObj.getString("opinion"));
        } else if ("E".equals(context.getHandleType())) {
            // 竞价启动的操作日志记录
            logInfo.setOpName(ResManager.loadKDString("竞价启动", "SrcVieHandleLogRecord_0", "scm-src-common"));
            logInfo.setOpDescription(
                ResManager.loadKDString("重新启动竞价", "SrcVieHandleLogRecord_4", "scm-src-common"));
        }

        logInfo.setUserID(RequestContext.get().getCurrUserId());
        logInfo.setOpTime(TimeServiceHelper.now());
        return logInfo;
    }

    /**
     * 执行竞标操作日志记录
     *
     * @param context
     * @param supplierIds
     */
    public DynamicObject recordBizOpLog(PdsVieContext context, Set<Long> supplierIds) {
        Map<String, Object> paramMap = new HashMap<>(16);
        DynamicObject billObj = context.getView().getModel().getDataEntity();
        paramMap.put("project", context.getProjectId());
        // Both project and billid carry the project id.
        paramMap.put("billid", context.getProjectId());
        paramMap.put("entitykey", context.getVieBillObj().getDataEntityType().getName());
        paramMap.put("supplier", supplierIds);
        paramMap.put("turns", context.getTurns());
        paramMap.put("vieturns", context.getVieturns());
        paramMap.put("opkey", context.getHandleType());

        // For any handle type other than E outside the exception form, opName stays null and the
        // description stays empty.
        String opName = null;
        String description = "";
        if ("src_vie_exception".equals(context.getView().getEntityId())) {
            opName = ComboEditUtils.getComboKeyByValue(context.getView().getModel().getDataEntity(), "result",
                context.getHandleType());
            description = billObj.getString("opinion");
        } else if ("E".equals(context.getHandleType())) {
            // 竞价启动的操作日志记录
            opName = ResManager.loadKDString("竞价启动", "SrcVieHandleLogRecord_0", "scm-src-common");
            description =
                ResManager.loadKDString("重新启动竞价", "SrcVieHandleLogRecord_4", "scm-src-common");
        }
        paramMap.put("optype", opName);

        StringBuilder sb = new StringBuilder(description);
        // 延时竞价
        if ("F".equals(context.getHandleType())) {
            // For handle type F, the delaytime from the form is appended on a new line between the
            // extension label and the minutes label. For example, a delay of 10 gives the
            // description, then a newline, then the label followed by 10 and the minutes text.
            sb.append('\n').append(ResManager.loadKDString("竞价延长时间: ", "SrcVieHandleLogRecord_5", "scm-src-common")).append(
                context.getView().getModel().getDataEntity().getString("delaytime"))
                .append(ResManager.loadKDString("(分钟)", "SrcVieHandleLogRecord_3", "scm-src-common"));
        }
        paramMap.put("reason", sb.toString());
        // The returned log object is the one whose primary key process stores in the context.
        return PdsBizOperateLogUtils.recordBizOpLog(paramMap);
    }

}
