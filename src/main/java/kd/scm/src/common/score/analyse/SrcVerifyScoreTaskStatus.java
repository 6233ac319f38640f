/*
 * Checks selected analysis records before they are sent back for re-scoring, in two stages that
 * stop at the first failure. It first rejects the selection if the source bill of any record has
 * the terminated business status. Otherwise it loads the records marked as scored and rejects the
 * selection if there are none. On success it puts the loaded records in the context's scorer map
 * under the key "scorer", where later steps that share the context can read them.
 */
package kd.scm.src.common.score.analyse;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * 涉及已废标状态的表达式
 * 打分记录状态!="已打分"
 */
public class SrcVerifyScoreTaskStatus implements ISrcScoreReturnVerify {

    private static final long serialVersionUID = 1L;
    @Override
    public void process(SrcScoreContext context) {
        verifyScoreTaskStatus(context);
    }

    /**
     * 已废标不允许退回重评
     */
    private void verifyScoreTaskStatus(SrcScoreContext context) {
        // Evaluation flows read from a different analysis entity than normal scoring, so both
        // checks below query whichever entity this picks.
        String entityName = context.isEvaluate() ? "src_evaluateanalyse" : "src_scoreanalyse";//协同打分流程与正常打分流程来源的单据不同
        QFilter qfilters = new QFilter("id", "in", context.getObjects());
        qfilters.and("billid.bizstatus", "=", ProcessStatusEnums.TERMINATED.getValue());
        if (QueryServiceHelper.exists(entityName, qfilters.toArray())) {
            context.setVerifySucced(false);
            context.setVerifyMessage(ResManager.loadKDString("所选记录包含已废标，不允许退回重评。", "SrcVerifyScoreTaskStatus_0", "scm-src-common", new Object[0]));
            return;
        }
        // 已打分才能退回重评
        qfilters = new QFilter("id", "in", context.getObjects());
        // The filter was built anew on the line before, so only the id and scored conditions apply
        // here and the terminated-status condition is not carried over.
        qfilters.and("scored", "=", "1");
        String selectFields=DynamicObjectUtil.getSelectfields(entityName, false);
        DynamicObject[] scorerObjs = BusinessDataServiceHelper.load(entityName, selectFields, qfilters.toArray());
        // Unscored records are simply left out of the load. The check fails only when none of the
        // selected records is scored.
        if (null == scorerObjs || scorerObjs.length == 0) {
            context.setVerifySucced(false);
            context.setVerifyMessage(ResManager.loadKDString("所选记录均未评标，不需要退回重评。", "SrcVerifyScoreTaskStatus_1", "scm-src-common", new Object[0]));
            return;
        }
        // This is reached only when both checks pass, so the map never holds records from a failed
        // selection.
        context.getScorerMap().put("scorer", scorerObjs);//设置打分人
    }
}
