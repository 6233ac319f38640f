/*
 * Loads quote data from the database into the context and then pushes it to Redis through
 * PdsVieHelper.updateRedis. handleData adds no transformation between the two steps.
 */
package kd.scm.src.common.vie;

import kd.scm.pds.common.vie.IPdsRedisUpdate;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

public class SrcRedisUpdateFromDB implements ISrcRedisUpdateFromDB {

	public IPdsRedisUpdate getData(PdsVieContext vieContext) {
		
		PdsVieHelper.getQuoteDataFromDB(vieContext);
		return this;
	}

	/**
	 * Returns this unchanged so the getData, handleData, updateRedis chain still works.
	 */
	public IPdsRedisUpdate handleData(PdsVieContext vieContext) {
		
		return this;
	}

	public void updateRedis(PdsVieContext vieContext) {
		
		PdsVieHelper.updateRedis(vieContext);
	}

}
