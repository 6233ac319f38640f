/*
 * Urges suppliers to confirm fees. It requires payment bills for the project, groups the urge
 * bills by supplier, and sends them with operation urgemessage. When no plan item supplies a begin
 * date, the first row's confirm date and the project's pay end date become the plan window.
 */
package kd.scm.src.common.bizurge;

import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * 费用确认业务催办.
 */
public class SrcBizUrgeFeeConfirm implements ISrcBizUrgeHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void queryUrgeMessage(ExtPluginContext context) {
        // 数据源单据
        context.setEntityId("src_payment");
        // 按项目过滤缴费单据
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        // 如果没有查询到缴费信息，则直接返回
        if (!QueryServiceHelper.exists(context.getEntityId(), qfilter.toArray())) {
            context.setVerifyOk(false);
            return;
        }
        // 查询催办单据
        SrcBizUrgeUtils.getBizUrgeBillObjs(context);
        // 如果数据集为空，则也不需要处理
        if (null == context.getRows() || context.getRows().length == 0) {
            return;
        }
        // 根据供应商分组，组织供应商信息
        SrcBizUrgeUtils.groupQueryResult(context, "supplier.id", "supplier.name");
    }

    /**
     * Reads only the first row, and its two dates overwrite any begindate or enddate left in
     * fieldid by the plan item lookup.
     */
    @Override
    public void queryUrgePlanTime(ExtPluginContext context) {
        // 如果数据为空，则直接返回
        if (null == context.getRows() || context.getRows().length <= 0) {
            // Rows can be empty when queryUrgeMessage returned early with verify still true, so
            // reading index 0 without this check would fail.
            return;
        }
        ((Map<String, Object>) context.getParamMap2().get("fieldid")).put("begindate", context.getRows()[0].get("cfmdate"));
        ((Map<String, Object>) context.getParamMap2().get("fieldid")).put("enddate", context.getRows()[0].get("project.payenddate"));
    }

    @Override
    public void sendUrgeMessage(ExtPluginContext context) {
        // 直接引用操作
        context.setOperationKey("urgemessage");
        // 发送催办消息
        SrcBizUrgeUtils.sendUrgeMessage(context);
    }

}
