/*
 * Checks the current user's conflict-of-interest status once for each distinct project among the
 * verify objects. Any project whose status check fails marks the context as failed and stores that
 * project's message.
 */
package kd.scm.src.common.score.verify;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.scm.pds.common.util.SrcClarifyUtils;
import kd.scm.src.common.score.SrcScoreContext;

public class SrcScoreVerifyBenefit implements ISrcScoreVerifyData {
    //校验取利益回避单状态
    @Override
    public void process(SrcScoreContext context) {
        // Null or empty verify objects leave the context unchanged.
        if (null == context.getVerifyObjs() || context.getVerifyObjs().size() == 0)
            return;
        // The set removes duplicates, so each project is queried once.
        Set<Long> projectIdSet =
                context.getVerifyObjs().stream().map(e -> e.getLong("project.id")).collect(Collectors.toSet());
        for (Long projectId : projectIdSet) {
            verifyBenefit(context, projectId);
        }
    }

    protected void verifyBenefit(SrcScoreContext context, long projectId) {
        Map<String, Object> resultMap = SrcClarifyUtils.getClarifyStatus(projectId, RequestContext.get().getCurrUserId());
        // The result map must hold a Boolean under "succed". If several projects fail, the last
        // message stays. A passing project never sets the flags back to true.
        if (!(Boolean) resultMap.get("succed")) {
            context.setBenefitVerified(false);
            context.setVerifySucced(false);
            context.setVerifyMessage(resultMap.get("message").toString());
        }
    }
}
