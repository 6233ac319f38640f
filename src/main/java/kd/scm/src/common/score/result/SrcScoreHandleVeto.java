/*
 * Applies veto results to the current score task held in the handle context, in two passes over
 * its index entries. The first pass collects the vetoed ids; the second clears the final scores
 * those ids cover and rebuilds the sum from the remaining rows.
 */
package kd.scm.src.common.score.result;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.src.common.score.SrcScoreContext;

public class SrcScoreHandleVeto implements ISrcScoreCommitScore {

	@Override
	public void process(SrcScoreContext context) {
		handleVeto(context.getHandleContext());
	}

	protected void handleVeto(SrcScoreHandleContext context) {
		DynamicObjectCollection indexObjs = context.getScoreTaskObj().getDynamicObjectCollection("entry");
		List<Long> classIds = new ArrayList<Long>();
		boolean isVeto = false;
		boolean isAllVeto = false;
		for (DynamicObject indexObj : indexObjs) {
			long typeId = SrmCommonUtil.getPkValue(indexObj.getDynamicObject("index.indextype"));
			long classId = SrmCommonUtil.getPkValue(indexObj.getDynamicObject("index.indexclass"));
			long indexId = SrmCommonUtil.getPkValue(indexObj.getDynamicObject("index"));
			String veto = indexObj.getString("veto");
			// Veto code 1 vetoes the index type, 2 the index class, 3 the index itself, and 4
			// every index. Any other code has no effect.
			switch (veto) {
			case "1":
				classIds.add(typeId);
				isVeto = true;
				break;
			case "2":
				classIds.add(classId);
				isVeto = true;
				break;
			case "3":
				classIds.add(indexId);
				isVeto = true;
				break;
			case "4":
				isVeto = true;
				isAllVeto = true;
				break;
			}
		}
		// Without any veto, the sum computed earlier is left unchanged.
		if (isVeto) {
			BigDecimal sumScore = BigDecimal.ZERO;
			for (DynamicObject indexObj : indexObjs) {
				long typeId = SrmCommonUtil.getPkValue(indexObj.getDynamicObject("index.indextype"));
				long classId = SrmCommonUtil.getPkValue(indexObj.getDynamicObject("index.indexclass"));
				long indexId = SrmCommonUtil.getPkValue(indexObj.getDynamicObject("index"));
				BigDecimal finalScore = indexObj.getBigDecimal("finalscore");
				// Ids of all three kinds share one list, so a row is cleared if its type, class or
				// index id appears, and the vetoing row itself is cleared too. Example: rows A
				// (type T1, veto 1, score 10), B (type T1, score 5) and C (type T2, score 8) leave
				// only C, giving a sum of 8.
				if (classIds.contains(typeId) || classIds.contains(classId) || classIds.contains(indexId)
						|| isAllVeto) {
					indexObj.set("finalscore", null);
				} else {
					// A deduct row's final score is negative, so adding it reduces the sum.
					sumScore = sumScore.add(finalScore);
				}
			}
			context.setSumScore(sumScore);
		}
	}

}
