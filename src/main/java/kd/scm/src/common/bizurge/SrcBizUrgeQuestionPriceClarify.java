/*
 * Urges suppliers to clarify prices after bid opening. It runs only when the project's flow
 * configuration sets isPriceClarifyAfterBidOpen to 2 and non-draft src_question bills marked
 * isclarify exist. It tags the context with the suffix clarify and builds supplier information for
 * each row. It falls back to the first row's audit date as begin date and sends only the first row
 * with operation urgemessage.
 */
package kd.scm.src.common.bizurge;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 开标-价格澄清业务催办.
 */
public class SrcBizUrgeQuestionPriceClarify implements ISrcBizUrgeHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void queryUrgeMessage(ExtPluginContext context) {
        // 数据源单据(价格澄清)
        context.setEntityId("src_question");
        // 设置相应的后缀
        context.setSubfix("clarify");
        // 获取流程配置中的价格澄清方式参数
        long projectId = context.getProjectObj().getLong("id");
        long sourceFlowId = context.getProjectObj().getLong("srctype.id");
        // The parameter is read from pds_flowconfig by the project's source type id and the
        // project id, with 0 as the default both in the lookup and in the string conversion, so a
        // missing setting yields 0.
        String priceClarifyType =
                PdsCommonUtils.object2String(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isPriceClarifyAfterBidOpen", "0", projectId), "0");
        // 价格澄清方式不为2时不催办
        if (!"2".equals(priceClarifyType)) {
            // Any value other than 2, including the default 0, clears verify, so no plan times are
            // read and nothing is sent.
            context.setVerifyOk(false);
            return;
        }
        // 按项目过滤非暂存的澄清单据
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        // Draft bills are excluded, and only bills flagged as clarifications count toward the
        // exists check below.
        qfilter.and("billstatus", "!=", BillStatusEnum.SAVE.getVal());
        qfilter.and("isclarify", "=", "1");
        // 如果没有查询到澄清信息，则直接返回
        if (!QueryServiceHelper.exists("src_question", qfilter.toArray())) {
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
     * Only begindate is filled, from the first row's audit date; enddate is left as the fieldid
     * map already had it.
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
     * process calls this only with at least one row, so index 0 is present; the other rows are
     * discarded before SrcBizUrgeUtils sends.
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
