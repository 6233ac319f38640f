/*
 * Applies one system-scored index to the running totals in the current handle context. A scored
 * entry sets the part-scored flag and adds its weighted final score to the sum; an unscored entry
 * clears the all-scored flag.
 */
package kd.scm.src.common.score.result;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.src.common.score.SrcScoreContext;

public class SrcScoreHandleSysIndex implements ISrcScoreCommitScore {

	@Override
	public void process(SrcScoreContext context) {
		handleSystemIndexStatus(context.getHandleContext());
	}

	protected void handleSystemIndexStatus(SrcScoreHandleContext context) {
		DynamicObject indexObj = context.getIndexObj();
		BigDecimal indexWeight = context.getIndexWeight();
		// A weight of zero or below is treated as 100, so the final score then equals the system
		// score.
		if (indexWeight.compareTo(BigDecimal.ZERO) <= 0) {
			indexWeight = BigDecimal.TEN.multiply(BigDecimal.TEN);
		}
		boolean partScored = context.isPartScored();
		boolean allScored = context.isAllScored();
		BigDecimal sumScore = context.getSumScore();
		if (indexObj.getBoolean("indexscored")) {
			partScored = true;
			// Deduct indexes store sysscore as negative; the sign stays negative however often
			// this runs.
			if (context.isDeduct()) {
				indexObj.set("sysscore", indexObj.getBigDecimal("sysscore").abs().negate());
			}
			// The final score is the system score times the weight over 100. For example, system
			// score 8 with weight 25 gives 2, or -2 for a deduct index.
			indexObj.set("finalscore", indexObj.getBigDecimal("sysscore").multiply(indexWeight)
					.divide(BigDecimal.TEN.multiply(BigDecimal.TEN)));
			// A deduct index's final score is negative, so adding it reduces the sum.
			sumScore = sumScore.add(indexObj.getBigDecimal("finalscore"));
		} else {
			// Here the part flag is only ever set true and the all flag only ever set false, so
			// across entries they record whether any index and whether every index was scored.
			allScored = false;
		}
		context.setSumScore(sumScore);
		context.setPartScored(partScored);
		context.setAllScored(allScored);
	}
}
