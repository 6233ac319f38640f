/*
 * Decides whether a new quote near the end of the countdown earns extra time. It reads lasttime,
 * delaytime, addtimenum and addtimecount from the bidding bill, and it finds the newest quote date
 * from src_vie_detailf7 only when the tech scheme is "1". If that quote is newer than the stored
 * lastquotedate and falls within the last lasttime minutes before timeout, the bill's addtime
 * grows by delaytime, its counter rises and the bill is saved. The context's addTime flag is then
 * set.
 */
package kd.scm.src.common.vie;

import java.util.Date;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.vie.PdsVieContext;

/*
 * 补时接口
 */
public class SrcVieAddtime implements ISrcVieAddtime {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(PdsVieContext vieContext) {

		DynamicObject vieBillObj = vieContext.getVieBillObj();
		if (vieBillObj == null) {
			return;
		}

		//当前禁用或为0，都不启用补时；
		long lastTime = vieBillObj.getLong("lasttime");
		long delayTime = vieBillObj.getLong("delaytime");
		// A zero value in either setting turns extension off.
		if (lastTime == 0 || delayTime == 0) {
			return;
		}

		// 达到每轮最多补时次数
		int addtimeNum = vieBillObj.getInt("addtimenum");
		int addtimeCount = vieBillObj.getInt("addtimecount");
		// An addtimenum of 0 or less means no limit. Example: with a limit of 3 and a count of 3,
		// a message is set and no time is added, but verify is left untouched.
		if (addtimeNum > 0 && addtimeCount >= addtimeNum) {
			vieContext.setMessage(String.format(
					ResManager.loadKDString("本轮累计补计时次数(%1$s) ≥ 每轮最多补计时次数(%2$s)，不能再补计时。", "SrcVieAddtime_0", "scm-src-common",new Object[0]), addtimeCount,
					addtimeNum));
			return ;
		}

		//累计补计时结束时间
		long addTime = vieBillObj.getLong("addtime");
		Date lastQuoteDate = vieBillObj.getDate("lastquotedate");
		Date newQuoteDate = getNewQuoteDate(vieContext, lastQuoteDate);
		if(null == newQuoteDate){
			//没有获取到报价，也是没有有效的报价；
			return ;
		}
		
		// A null stored date means this is the first extension. A date equal to or earlier than
		// the stored one was already handled, so the same quote never extends twice.
		if(lastQuoteDate == null || newQuoteDate.after(lastQuoteDate)) {
			//等于或小于，都是过期数据；
			//超时时间
			long timeoutDate = vieContext.getTimeoutTimes();
			//剩余时间
			long remainTime = (timeoutDate - newQuoteDate.getTime() - 1000);
			// The remaining time is the timeout minus the quote time minus 1000 ms. Example: a
			// quote 90,000 ms before timeout leaves 89,000 ms, and with lasttime 2 the threshold
			// is 120,000 ms, so time is added.
			if(remainTime < lastTime * 60 * 1000l ) {
				// The flag is set only when the save returns a non-empty result.
				if(saveLastQuoteDate(vieBillObj, addTime, delayTime,newQuoteDate)) {
					vieContext.setAddTime(Boolean.TRUE);
				}
			}
		}
	}

	protected Date getNewQuoteDate(PdsVieContext vieContext, Date lastQuoteDate) {
		
		Date newQuote = null;
		// For any tech scheme other than "1" this returns null, and process then exits without
		// adding time.
		if(vieContext.getVieTechScheme().equals("1")) {
			//从业务数据获取最新报价时间
			newQuote = getLastQuoteFromDB(vieContext);
		}
		return newQuote;
	}
	
	protected Boolean saveLastQuoteDate (DynamicObject vieBillObj, long addTime, long delayTime, Date newQuoteDate) {
		
		// addtime accumulates: 2 plus a delaytime of 1 gives 3. The in-memory bill keeps these
		// changes even if the save fails.
		vieBillObj.set("addtime", addTime+delayTime);
		vieBillObj.set("addtimecount", vieBillObj.getInt("addtimecount") + 1);
		vieBillObj.set("lastquotedate", newQuoteDate);
		
		Object[] result = SaveServiceHelper.save(new DynamicObject[] { vieBillObj });
		if(null != result && result.length > 0) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	protected Date getLastQuoteFromDB(PdsVieContext vieContext) {

		QFilter qfilter = new QFilter("project", "=", vieContext.getProjectId()).and("turns", "=",
				vieContext.getTurns()).and("vieturns", "=", vieContext.getVieturns());

		// Descending order with a limit of 1 returns the single newest quote of any supplier in
		// this project, turn and vie round.
		DynamicObjectCollection lastQuotes = QueryServiceHelper.query("src_vie_detailf7", "bidcount,quotedate",
				qfilter.toArray(), "quotedate desc", 1);

		if (lastQuotes != null && lastQuotes.size() > 0) {
			return lastQuotes.get(0).getDate("quotedate");
		}

		return null;
	}

	/**
	 * The cache region name is the tenant id followed by "_src".
	 */
	public DistributeSessionlessCache getCache() {
		
		return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(
				RequestContext.get().getTenantId() + '_' + "src");
	}

}
