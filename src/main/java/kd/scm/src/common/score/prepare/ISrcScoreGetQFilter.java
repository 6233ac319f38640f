/*
 * Default pipeline step that refines the score query filter held in the context, seeding it with
 * an audited-bill-status condition when no earlier step has set one, then storing whatever the
 * implementation returns.
 */
package kd.scm.src.common.score.prepare;

import kd.bos.orm.query.QFilter;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.src.common.score.ISrcScore;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * SrcScore 组装qFilter
 */
public interface ISrcScoreGetQFilter extends ISrcScore {
    @Override
    default void process(SrcScoreContext context) {
        QFilter preQFilter = context.getScoreQFilter();
        if (preQFilter == null) {
            preQFilter = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        }
        QFilter newQFilter = buildQFilter(context, preQFilter);
        context.setScoreQFilter(newQFilter);
    }

    /**
     * 构建qFilter
     *
     * @param context
     * @param qfilter
     */
    QFilter buildQFilter(SrcScoreContext context, QFilter qfilter);
}
