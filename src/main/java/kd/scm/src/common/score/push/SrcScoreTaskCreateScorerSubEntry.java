/*
 * Turns each scorer row of the context into a new scorer sub-entry object and appends it to the
 * context's scorer list, also adding each scorer's user id to the context's user-id collection.
 * Each object copies the current scoring task, project, package, purchase list, scheme index and
 * config values from the context, so those must be set before process runs.
 */
package kd.scm.src.common.score.push;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.src.common.score.SrcScoreTaskContext;

/**
 * 子指标评委
 * 
 * <pre>
 * 使用此类中的方法必须保证已经初始化对应实例{@link kd.scm.src.common.score.SrcScoreTaskContext}
 * </pre>
 * 
 *
 */
public class SrcScoreTaskCreateScorerSubEntry  implements ISrcScoreTaskPush {

    private static final long serialVersionUID = 1L;
    @Override
    public void process(SrcScoreTaskContext context) {
        createScorerSubEntry(context);
    }

    protected void createScorerSubEntry(SrcScoreTaskContext context) {
        for (DynamicObject scorerRow : context.getScorerRows()) {
            // The user comes from the row's property at index 1, and its primary key is cast
            // straight to Long.
            Long userId = (Long) scorerRow.getDynamicObject(1).getPkValue();
            context.getUserIds().add(userId);
            DynamicObject scorerObj = new DynamicObject(context.getScorerType());
            // The sequence lives on the shared context, so numbering continues across calls: with
            // the sequence at 3 and two rows, the rows get 3 and 4 and the context is left at 5.
            scorerObj.set("seq", context.getScorerSeq());
            context.setScorerSeq(context.getScorerSeq() + 1);
            scorerObj.set("scorer", userId);
            scorerObj.set("scorerweight", BigDecimal.ZERO);
            scorerObj.set("parent", context.getScoretaskId());
            scorerObj.set("project", context.getProjectId());
            scorerObj.set("package", context.getPackageId());
            scorerObj.set("purlist", context.getPurlistId());
            scorerObj.set("indexscore", context.getScore());

            scorerObj.set("subindex", context.getSchemeIndex().getLong("id"));
            scorerObj.set("org", context.getBillObj().getLong("org.id"));
            scorerObj.set("srcentryid", context.getConfigObj().getPkValue());
            scorerObj.set("agent", context.getConfigObj().getLong("agent.id"));
            context.getScorerObjs().add(scorerObj);
        }
    }

}
