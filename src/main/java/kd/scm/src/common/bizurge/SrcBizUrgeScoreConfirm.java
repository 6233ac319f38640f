/*
 * Urges review of evaluation results for the node the project is on. The current node picks the
 * bill entity, the message and which evaluation item base types count: 4 for pre-qualification, 7
 * for post-qualification, all but 2, 4 and 7 for the technical evaluation, type 2 for the
 * commercial one, and all but 4 and 7 for the scorer task. Any other node is not urged. The node's
 * bill must still be processing and every counted item must be scored before it becomes the single
 * row. Sending swaps it for the project's pds_sendmessage record with operation urgemessage.
 */
package kd.scm.src.common.bizurge;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.src.common.score.SrcScoreHelper;

/**
 * 评标结果审核业务催办.
 */
public class SrcBizUrgeScoreConfirm implements ISrcBizUrgeHandler {
    private static final long serialVersionUID = 1L;

    @Override
    public void queryUrgeMessage(ExtPluginContext context) {
        // 判断项目是否有效
        String currentNode = context.getProjectObj().getString("currentnode.number");
        // A missing, finished or terminated node ends the check before any bill is loaded.
        if (null == currentNode || PdsBizNodeEnums.FINISHED.getValue().equals(currentNode) || PdsBizNodeEnums.TERMINATED.getValue().equals(currentNode)) {
            context.setVerifyOk(false);
            return;
        }

        // 根据当前节点，获取相应的数据实体和分值过滤条件
        QFilter indexFilter = new QFilter("indextype.basetype", "!=", "4").and("indextype.basetype", "!=", "7");
        // The default filter drops base types 4 and 7; the two qualification branches replace it
        // with a single type, while the evaluation branches extend it with and.
        if (PdsBizNodeEnums.APTITUDEAUDIT.getValue().equals(currentNode)) {
            indexFilter = new QFilter("indextype.basetype", "=", "4");
            context.setEntityId("src_aptitudeaudit");
            context.setMessage(ResManager.loadKDString("资质预审的资质结果未审核。", "SrcBizUrgeScoreConfirm_0", "scm-src-common", new Object[0]));
        } else if (PdsBizNodeEnums.APTITUDEAUDIT2.getValue().equals(currentNode)) {
            indexFilter = new QFilter("indextype.basetype", "=", "7");
            context.setEntityId("src_aptitudeaudit2");
            context.setMessage(ResManager.loadKDString("资质后审的资审结果未审核。", "SrcBizUrgeScoreConfirm_1", "scm-src-common", new Object[0]));
        } else if (PdsBizNodeEnums.BIDASSESS.getValue().equals(currentNode)) {
            // Example: at the technical evaluation node the filter becomes base type not 4, not 7
            // and not 2.
            indexFilter.and("indextype.basetype", "!=", "2");
            context.setEntityId("src_bidassess");
            context.setMessage(ResManager.loadKDString("开技术标的评标结果未审核。", "SrcBizUrgeScoreConfirm_2", "scm-src-common", new Object[0]));
        } else if (PdsBizNodeEnums.COMPARE.getValue().equals(currentNode)) {
            // At the commercial node the filter becomes base type not 4, not 7 and equal to 2,
            // which leaves only type 2 items.
            indexFilter.and("indextype.basetype", "=", "2");
            context.setEntityId("src_compare");
            context.setMessage(ResManager.loadKDString("开商务标的评标结果未审核。", "SrcBizUrgeScoreConfirm_3", "scm-src-common", new Object[0]));
        } else if (PdsBizNodeEnums.SCORERTASK.getValue().equals(currentNode)) {
            // The scorer task keeps the default filter, covering every base type except 4 and 7.
            context.setEntityId("src_scorertask");
            context.setMessage(ResManager.loadKDString("开标与评标(技术和商务)的评标结果未审核。", "SrcBizUrgeScoreConfirm_4", "scm-src-common", new Object[0]));
        } else {
            // Any other node clears verify, so this handler produces no reminder for it.
            context.setVerifyOk(false);
            return;
        }

        // 通过项目获取对应单据对象
        DynamicObject billObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(context.getProjectId()), context.getEntityId());
        // The bill is loaded by the project id under the entity chosen above; only a bill still
        // processing is urged.
        String bizStatus = billObj.getString("bizstatus");
        if (!ProcessStatusEnums.PROCESSING.getValue().equals(bizStatus)) {
            context.setVerifyOk(false);
            return;
        }

        // 判断评标项是否都已评分
        QFilter hasScoreFilter = SrcScoreHelper.getHasScoreIndexFilter(context.getProjectId(), 0, indexFilter);
        // Both filters share the project, the 0 argument and the node's index filter; isAllScored
        // returning false means some counted item still lacks a score.
        QFilter unScoreFilter = SrcScoreHelper.getUnScoreIndexFilter(context.getProjectId(), 0, indexFilter);
        // 如果存在任意评标项没有给出评分，那么也不提醒
        if (!SrcScoreHelper.isAllScored(hasScoreFilter, unScoreFilter)) {
            context.setVerifyOk(false);
            return;
        }

        // 设置催办单据
        context.setRows(new DynamicObject[] {billObj});
        Map<String, Object> fieldid = (Map<String, Object>) context.getParamMap2().get("fieldid");
        // The count is 1 here, since exactly one bill was just set as the row.
        fieldid.put("count", context.getRows().length);
    }

    @Override
    public void queryUrgePlanTime(ExtPluginContext context) {
    }

    @Override
    public void sendUrgeMessage(ExtPluginContext context) {
        // 通过项目信息加载对应催办对象
        DynamicObject billObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(context.getProjectId()), "pds_sendmessage");
        // The review bill used for the checks is replaced by the project's pds_sendmessage record,
        // which becomes the only row passed to SrcBizUrgeUtils.sendUrgeMessage.
        context.setRows(new DynamicObject[] {billObj});
        // 设置催办单据的实体ID
        context.setEntityId("pds_sendmessage");
        // 催办操作
        context.setOperationKey("urgemessage");
        // 发送催办消息
        SrcBizUrgeUtils.sendUrgeMessage(context);
    }

}
