/*
 * Rejects the selection when any of its scorers is not the logged-in user. Each scorer entry is a
 * string made of a user id and a name joined by an underscore. Every entry whose id differs from
 * the current user's id adds its name to a comma-separated list, and that list becomes the failure
 * message.
 */
package kd.scm.src.common.score.analyse;

import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * 打分人的权限控制
 */
public class SrcVerifyScorerAuthority2 implements ISrcScoreReturnVerify {

    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(SrcScoreContext context) {
        verifyScorerAuthority(context);
    }

    private void verifyScorerAuthority(SrcScoreContext context) {
        Set<String> scorerSet = getScorerSet(context);//所选记录对应的打分人
        // With no scorers there is nothing to compare, so the selection passes.
        if (null == scorerSet || scorerSet.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        long currUserId = RequestContext.get().getCurrUserId();//当前用户id
        for (String scorer : scorerSet) {
            // The underscore is escaped as a regex. Index 0 is the user id and index 1 is the
            // name, so "1001_name" gives 1001 and "name".
            String[] scorers = scorer.split("\\_");
            if (PdsCommonUtils.object2Long(scorers[0]) != currUserId) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(scorers[1]);// 记录打分人名称
            }
        }
        // Fails only if at least one scorer did not match. Matching entries add nothing.
        if (sb.length() > 0) {
            context.setVerifySucced(false);
            context.setVerifyMessage(String.format(ResManager.loadKDString("这些评委(%1$s)不是当前用户，不允许退回重评。", "SrcVerifyScorerAuthority2_0", "scm-src-common", new Object[0]), sb.toString()));
        }
    }
}
