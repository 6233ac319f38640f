/*
 * Runs the core ranking plugins once for each rank group key and then runs the result verification
 * plugin. It returns early when no group keys exist.
 */
package kd.scm.src.common.calc.rank;

import java.math.BigDecimal;
import java.util.Arrays;

import kd.scm.src.common.calc.SrcCalcContext;
import kd.scm.src.common.calc.SrcCalcHelper;

/**
 * 评分处理
 * 
 * 
 */
public class SrcRankCalcScoreAndRank implements ISrcRankResult {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(SrcCalcContext context) {
		if (context.getRankGKeySet() == null)
			return;


        // The flag is true as soon as at least one purlist row has ispresent set.
        boolean isAllPresent = !Arrays.asList(context.getPurlistObjs()).stream().allMatch(e -> !e.getBoolean("ispresent"));
        context.getCustomMap().put("ispresent", isAllPresent);


        // The current key and base amount are reset before each group, because the core plugins
        // read both from the shared context.
        for (String currGKey : context.getRankGKeySet()) {
            context.setCurrGKey(currGKey);
            context.setCurrBaseAmount(BigDecimal.ZERO);
            SrcRankFacade.rankCoreCalc(context, ISrcRankCoreCalc.class.getSimpleName());
        }

		// 执行排名结果校验插件
		SrcCalcHelper.executeCalcPlugin(SrcRankResultVerify.class.getSimpleName(), context, true);

	}

}
