/*
 * Adds the fixed conditions each score list needs: processed projects (except in the
 * evaluation-assist view), score type 1, task status among the context's allowed set, rows where
 * the current user is scorer or agent, and the helper's base-type filter.
 */
package kd.scm.src.common.score.prepare;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.score.SrcScoreHelper;

public class SrcScoreGetQFilterStatic implements ISrcScoreGetQFilter {
    private static final long serialVersionUID = 1L;

    @Override
    public QFilter buildQFilter(SrcScoreContext context, QFilter qfilter) {
        if (!"src_evaluateassist".equals(context.getView().getEntityId())) {
            qfilter.and("project.bizstatus", "=", ProcessStatusEnums.PROCESSED.getValue());
        }
        qfilter.and("scoretype", "=", "1");
        qfilter.and("bizstatus", "in", context.getScoreTaskStatus());
        // Scorer and agent are ORed so that delegated rows also show.
        QFilter userFilter = new QFilter("entry.subentry.scorer", "=", RequestContext.get().getCurrUserId());
        userFilter.or("entry.subentry.agent", "=", RequestContext.get().getCurrUserId());
        qfilter.and(userFilter);
        qfilter.and(SrcScoreHelper.getBaseTypeFilter(context, "indextype.basetype"));
        return qfilter;
    }
}
