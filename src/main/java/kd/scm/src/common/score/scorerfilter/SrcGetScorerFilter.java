/*
 * Builds the query filter for the scoring rows the current user may see and stores it on the
 * context. Rows where the user is the scorer or the agent always match. When the scorerscored
 * parameter is "1", the filter stops there. Otherwise it is widened with OR terms for bills the
 * user created and for projects in the context's project set.
 */
package kd.scm.src.common.score.scorerfilter;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreContext;

public class SrcGetScorerFilter implements ISrcScorerFilter {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcScoreContext context) {
        // 当前用户为评分人或代理人
        QFilter qfilter = new QFilter("scorer", "=", RequestContext.get().getCurrUserId())
                .or("agent", "=", Long.valueOf(RequestContext.get().getCurrUserId()));
        String scorerscored = PdsCommonUtils.object2String(context.getParamMap().get("scorerscored"), "0");
        if ("1".equals(scorerscored)) {
            context.setQfilter(qfilter);
            return;
        }
        Object isbidderAuth = ParamUtil.getParamObj("0DUM2+6E41IA", "isbidderauth");
        if (null != isbidderAuth && !(Boolean) isbidderAuth) {

        }
        qfilter.or("billid.creator", "=", Long.valueOf(RequestContext.get().getCurrUserId()));
        // This uses whatever project set the context holds at this point, as set by the caller or
        // by plugins run earlier on the same context.
        qfilter.or("project.id", "in", context.getProjectSet());
        context.setQfilter(qfilter);
    }

}
