/*
 * Urges suppliers about raised questions. It needs audited src_question bills with publish type 1
 * and builds supplier information for each row. The first row's audit date serves as the
 * begin-date fallback. Sending keeps only the first row and runs operation urgemessage.
 */
package kd.scm.src.common.bizurge;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * 开标业务催办(提疑模块处理).
 */
public class SrcBizUrgeQuestion implements ISrcBizUrgeHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void queryUrgeMessage(ExtPluginContext context) {
        // 数据源单据(提疑)
        context.setEntityId("src_question");
        // 按项目过滤提疑单据
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        // 只处理已审核的单据
        qfilter.and("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        // 只处理提疑业务
        qfilter.and("publishtype", "=", "1");
        // 如果没有查询到提疑信息，则直接返回
        if (!QueryServiceHelper.exists(context.getEntityId(), qfilter.toArray())) {
            // The audit and publish-type conditions apply only to this exists check; the local
            // filter is not passed to getBizUrgeBillObjs, which fetches the rows afterwards.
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
     * Sets only begindate from the first row's audit date, so enddate keeps whatever value the
     * fieldid map already held.
     */
    @Override
    public void queryUrgePlanTime(ExtPluginContext context) {
        // 如果数据为空，则直接返回
        if (null == context.getRows() || context.getRows().length <= 0) {
            return;
        }
        ((Map<String, Object>) context.getParamMap2().get("fieldid")).put("begindate", context.getRows()[0].get("auditdate"));
    }

    /**
     * process calls this only with at least one row, so index 0 is present; any further rows are
     * dropped from the context before sending.
     */
    @Override
    public void sendUrgeMessage(ExtPluginContext context) {
        // 直接引用操作
        context.setOperationKey("urgemessage");
        // 如果有多个，则取第一个即可
        context.setRows(new DynamicObject[] {context.getRows()[0]});
        // 发送催办消息
        SrcBizUrgeUtils.sendUrgeMessage(context);
    }

}
