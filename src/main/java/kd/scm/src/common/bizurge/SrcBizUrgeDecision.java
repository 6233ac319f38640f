/*
 * Urges the award decision once scoring is complete. Scores are checked for every evaluation item
 * except base types 4 and 7. Then src_decision urge bills are fetched, counted into fieldid and
 * given a fixed message. Sending swaps those rows for the project's pds_sendmessage record and
 * runs operation urgemessage3.
 */
package kd.scm.src.common.bizurge;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.src.common.score.SrcScoreHelper;

/**
 * 寻源定标的业务催办.
 */
public class SrcBizUrgeDecision implements ISrcBizUrgeHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void queryUrgeMessage(ExtPluginContext context) {
        // 数据源单据
        context.setEntityId("src_decision");
        // 排除资质预审和资质后审的评标项
        QFilter indexFilter = new QFilter("indextype.basetype", "!=", "4").and("indextype.basetype", "!=", "7");
        // Both filters are built for the same project, the same 0 argument and the same item
        // filter, so they describe the same item set split into scored and unscored.
        QFilter hasScoreFilter = SrcScoreHelper.getHasScoreIndexFilter(context.getProjectId(), 0, indexFilter);
        QFilter unScoreFilter = SrcScoreHelper.getUnScoreIndexFilter(context.getProjectId(), 0, indexFilter);
        // 如果存在任意评标项没有给出评分，那么也不提醒
        if (!SrcScoreHelper.isAllScored(hasScoreFilter, unScoreFilter)) {
            context.setVerifyOk(false);
            return;
        }
        // 查询催办单据
        SrcBizUrgeUtils.getBizUrgeBillObjs(context);
        // 如果数据集为空，则也不需要处理
        if (null == context.getRows() || context.getRows().length == 0) {
            return;
        }
        Map<String, Object> fieldid = (Map<String, Object>) context.getParamMap2().get("fieldid");
        // The count is the number of urge bills found; for example, three src_decision rows give
        // count 3.
        fieldid.put("count", context.getRows().length);
        context.setMessage(ResManager.loadKDString("项目待定标", "SrcBizUrgeDecision_0", "scm-src-common", new Object[0]));
    }

    @Override
    public void queryUrgePlanTime(ExtPluginContext context) {
    }

    /**
     * The rows from queryUrgeMessage serve only for the count; before sending they are replaced by
     * the project's pds_sendmessage record, loaded with the project id as its key.
     */
    @Override
    public void sendUrgeMessage(ExtPluginContext context) {
        // 通过项目信息加载对应催办对象
        DynamicObject billObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(context.getProjectId()), "pds_sendmessage");
        context.setRows(new DynamicObject[] {billObj});
        // 设置催办单据的实体ID
        context.setEntityId("pds_sendmessage");
        // 催办操作
        context.setOperationKey("urgemessage3");
        // 发送催办消息
        SrcBizUrgeUtils.sendUrgeMessage(context);
    }

}
