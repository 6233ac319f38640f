/*
 * getData loads quote data from the database into the context and returns this, so rankData can be
 * chained. rankData then ranks that data, and all state lives in the context.
 */
package kd.scm.src.common.vie;

import kd.scm.pds.common.vie.IPdsQuoteRank;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

public class SrcQuoteRankFromDB implements ISrcQuoteRankFromDB {

	private static final long serialVersionUID = 1L;

	@Override
	public IPdsQuoteRank getData(PdsVieContext vieContext) {
		
		PdsVieHelper.getQuoteDataFromDB(vieContext);
		return this;
	}

	@Override
	public void rankData(PdsVieContext vieContext) {
		
		// Summed amounts and their ranks are computed before rankQuoteData runs.
		PdsVieHelper.calcSumAmountAndRank(vieContext);
		PdsVieHelper.rankQuoteData(vieContext);
	}
}
