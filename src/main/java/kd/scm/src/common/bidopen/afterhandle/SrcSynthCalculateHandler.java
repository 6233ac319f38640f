/*
 * Recalculates synthetic scores for the project after opening, only when the context entity is
 * src_scorertask, src_compare, src_predecision or src_decision.
 */
package kd.scm.src.common.bidopen.afterhandle;

import kd.bos.dataentity.utils.StringUtils;
import kd.scm.src.common.bidopen.ISrcBidOpenAfterHandler;
import kd.scm.src.common.bidopen.SrcBidOpenContext;
import kd.scm.src.common.calc.SrcCalcHelper;

/**
 * 开标后计算综合分
 *
 */
public class SrcSynthCalculateHandler implements ISrcBidOpenAfterHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcBidOpenContext context) {
        synthCalculate(context);
    }

    /**
     * 综合分计算
     *
     * @param context：上下文
     */
    public static void synthCalculate(SrcBidOpenContext context) {
        // The static method needs no handler instance, and the matched entity id is passed on
        // together with the project id; any other entity id leaves scores untouched.
        if (StringUtils.equals("src_scorertask", context.getEntityId()) || StringUtils.equals("src_compare", context.getEntityId())
                || StringUtils.equals("src_predecision", context.getEntityId()) || StringUtils.equals("src_decision", context.getEntityId())) {
            SrcCalcHelper.syntheticalCalculate(context.getEntityId(), context.getProjectId());
        }
    }
}
