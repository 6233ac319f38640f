/*
 * Defines the urge flow that every handler follows: process calls queryUrgeMessage first, and only
 * while the context stays verified does it fill plan times and then send. All steps share one
 * ExtPluginContext. They read and write its verify flag, entity id, rows, message and the
 * "fieldid" map inside paramMap2, which the steps expect to exist already. Plan times come first
 * from the project's plan item row, and the handler's own queryUrgePlanTime is called only when
 * that lookup left begindate null. Sending needs the send-message flag, a still-verified context
 * and at least one row.
 */
package kd.scm.src.common.bizurge;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 寻源业务催办处理接口.
 */
public interface ISrcBizUrgeHandler extends IExtPluginHandler {

    /**
     * 业务实现.
     *
     * @param context 上下文
     */
    default void process(ExtPluginContext context) {
        // 查询催办消息信息
        queryUrgeMessage(context);

        // 再查询计划时间
        if (context.isVerifyOk()) {
            // A null begindate afterwards means either no plan row matched or the matched row had
            // no begin date; both cases fall through to the handler's own lookup.
            querySourcePlanTime(context);

            Map<String, Object> fieldidMap = (Map<String, Object>) context.getParamMap2().get("fieldid");
            // 若前面没有查询到计划时间，则再通过节点去查找计划时间
            if (null != fieldidMap && null == fieldidMap.get("begindate")) {
                queryUrgePlanTime(context);
            }
        }

        // 发送催办消息
        if (context.isSendMessage() && context.isVerifyOk() && null != context.getRows() && context.getRows().length > 0) {
            // A handler may leave rows empty without clearing the verify flag, so this length
            // check is what keeps process from sending with nothing to urge.
            sendUrgeMessage(context);
        }
    }

    /**
     * 查询催办消息.
     *
     * @param context 上下文
     */
    void queryUrgeMessage(ExtPluginContext context);

    /**
     * 查询项目行上业务催办时间.
     *
     * @param context 上下文
     */
    default void querySourcePlanTime(ExtPluginContext context) {
        // Matches the plan item of this project whose bizurge points at the current bill;
        // getBillId must parse as a long, or Long.valueOf throws NumberFormatException.
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        qfilter.and("planitem.bizurge", "=", Long.valueOf(context.getBillId()));
        String selectFields = DynamicObjectUtil.getSelectfields("src_planitemf7", false);
        // 通过单据信息查询对应的计划行
        DynamicObject planObj = QueryServiceHelper.queryOne("src_planitemf7", selectFields, qfilter.toArray());
        // queryOne yields at most one record, and when none matches the fieldid map is left
        // untouched; the puts assume paramMap2 already holds a fieldid map, otherwise they throw
        // NullPointerException.
        if (null != planObj) {
            ((Map<String, Object>) context.getParamMap2().get("fieldid")).put("begindate", planObj.get("begindate"));
            ((Map<String, Object>) context.getParamMap2().get("fieldid")).put("enddate", planObj.get("enddate"));
            ((Map<String, Object>) context.getParamMap2().get("fieldid")).put("hours", planObj.get("hours"));
            ((Map<String, Object>) context.getParamMap2().get("fieldid")).put("begindate2", planObj.get("begindate2"));
            ((Map<String, Object>) context.getParamMap2().get("fieldid")).put("enddate2", planObj.get("enddate2"));
            ((Map<String, Object>) context.getParamMap2().get("fieldid")).put("hours2", planObj.get("hours2"));
            ((Map<String, Object>) context.getParamMap2().get("fieldid")).put("timediff", planObj.get("timediff"));
            ((Map<String, Object>) context.getParamMap2().get("fieldid")).put("plandiff", planObj.get("plandiff"));
        }
    }

    /**
     * 查询节点信息对应的计划时间.
     *
     * @param context 上下文
     */
    void queryUrgePlanTime(ExtPluginContext context);

    /**
     * 发送催办消息.
     *
     * @param context 上下文
     */
    void sendUrgeMessage(ExtPluginContext context);

}
