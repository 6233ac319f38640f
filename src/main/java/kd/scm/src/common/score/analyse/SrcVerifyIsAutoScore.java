/*
 * Stops records from being sent back for re-scoring when the system scored any of them
 * automatically. It checks the analysis entity for the selected ids that have the auto-score flag
 * set. On any match it marks the shared context as failed and gives a localized message.
 */
package kd.scm.src.common.score.analyse;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.src.common.score.SrcScoreContext;

public class SrcVerifyIsAutoScore implements ISrcScoreReturnVerify {

    private static final long serialVersionUID = 1L;
    @Override
    public void process(SrcScoreContext context) {
        verifyIsAutoScore(context);
    }

    /**
     * 系统自动评分不允许退回重评
     */
    private void verifyIsAutoScore(SrcScoreContext context) {
        String entityName = context.isEvaluate() ? "src_evaluateanalyse" : "src_scoreanalyse";//协同打分流程与正常打分流程来源的单据不同
        QFilter qfilters = new QFilter("id", "in", context.getObjects());
        qfilters.and("isautoscore", "=", true);//该供应商已被系统自动评分
        // An existence check is enough: one auto-scored record fails the whole selection, and a
        // clean selection leaves the context untouched.
        if (QueryServiceHelper.exists(entityName, qfilters.toArray())) {
            context.setVerifySucced(false);
            context.setVerifyMessage(ResManager.loadKDString("所选记录包含系统自动评分，不允许退回重评。", "SrcVerifyIsAutoScore_0", "scm-src-common", new Object[0]));
        }
    }
}
