/*
 * Urges suppliers to confirm notice letters. It looks for invite letters of type 4 on the project,
 * builds supplier information for each row without grouping, and sends with operation urgemessage.
 * As a plan-time fallback, the first letter's send date and reply date become the begin and end
 * dates.
 */
package kd.scm.src.common.bizurge;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * 通知确认业务催办.
 */
public class SrcBizUrgeNoticeConfirm implements ISrcBizUrgeHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void queryUrgeMessage(ExtPluginContext context) {
        // 数据源单据
        context.setEntityId("tnd_inviteletter");
        // 按项目过滤函件
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        // 按函件类型过滤
        qfilter.and("supletterstype", "=", "4");
        // 如果没有查询到函件信息，则直接返回
        if (!QueryServiceHelper.exists(context.getEntityId(), qfilter.toArray())) {
            // Only letters of type 4 count here; if the project has none, verify is cleared and
            // nothing further runs.
            context.setVerifyOk(false);
            return;
        }
        // 查询催办单据
        SrcBizUrgeUtils.getBizUrgeBillObjs(context);
        // 如果数据集为空，则也不需要处理
        if (null == context.getRows() || context.getRows().length == 0) {
            return;
        }
        // 组织供应商信息
        SrcBizUrgeUtils.buildQueryResult(context, "supplier.id", "supplier.name");
    }

    /**
     * Only the first row's send and reply dates are used, even when several letters were found.
     */
    @Override
    public void queryUrgePlanTime(ExtPluginContext context) {
        // 如果数据为空，则直接返回
        if (null == context.getRows() || context.getRows().length <= 0) {
            return;
        }
        ((Map<String, Object>) context.getParamMap2().get("fieldid")).put("begindate", context.getRows()[0].get("senddate"));
        ((Map<String, Object>) context.getParamMap2().get("fieldid")).put("enddate", context.getRows()[0].get("replydate"));
    }

    @Override
    public void sendUrgeMessage(ExtPluginContext context) {
        // 直接引用操作
        context.setOperationKey("urgemessage");
        // 发送催办消息
        SrcBizUrgeUtils.sendUrgeMessage(context);
    }

}
