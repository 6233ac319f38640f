/*
 * Checks the dates entered on a bid-date change before it is accepted. After the shared pre-check
 * for the "src_timechg" component passes, it reads the new registration, bid-stop, open,
 * bidding-start and qualification dates. It rejects at once when all five new values are null.
 * Otherwise it runs every remaining rule and collects each failure into one message rather than
 * stopping at the first. Each filled date must lie strictly after the server time, registration,
 * bid-stop and bidding-start must lie strictly before the open date, and the new bid-stop must not
 * precede the stored qualification deadline.
 */
package kd.scm.src.common.change;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.DateUtil;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * @Description “变更日期-重新报名、截标、开标与竞价开始时间”验证规则
 * 	此规则验证以下规则：
 * 		1. 报名截止时间/投标截止时间/预计开标时间/预计竞价开始时间/资审截止时间 不能都为空
 *		2. 已填写的报名截止时间、投标截止时间、预计开标时间、预计竞价开始时间 > 当前时间
 *		3. 报名截止时间、投标截止时间、预计竞价开始时间 < 预计开标时间
 *		4. 投标截止时间 不能早于 资审截止时间
 */
public class SrcBidDateNewBidStopDateValidateService implements IDataValidateService{

	private static final long serialVersionUID = 8963985215759737908L;

	@Override
	public ValidateResult validate(ValidateEvent validateEvent) {
		// The shared check supplies both the pass flag and the change component object read below;
		// when it fails, its result goes back untouched.
		ValidateResult result = SrcBidChangeUtil.commonValidate(validateEvent, "src_timechg");
		if(!result.isSuccess()) {
			return result;
		}
		
		DynamicObject bidDateObj = result.getChgCompObj();
		// 当前时间
		Date currentTime = TimeServiceHelper.now();
		// 验证前准备数据
		Date newreplydate = bidDateObj.getDate("newreplydate");              // 重新报名截止时间
		bidDateObj.getDate("stopbiddate");                                   // 投标截止时间
		Date newstopbiddate = bidDateObj.getDate("newstopbiddate");          // 重新投标截止时间
		Date newopendate = bidDateObj.getDate("newopendate");                // 重新预计开标时间
		Date newplanopendate = bidDateObj.getDate("newplanopendate");        // 预计竞价开始时间
		// The stored qualification deadline, not the changed one, is what the last rule compares
		// against; newaptitudedate only takes part in the all-null check.
		Date aptitudedate = bidDateObj.getDate("aptitudedate");              // 资审截止时间
		Date newaptitudedate = bidDateObj.getDate("newaptitudedate");        // 重新资审截止时间
		

		// Every failed rule appends its text here with no separator, so the user sees all problems
		// together; the result is marked failed only at the end, if anything was appended.
		StringBuilder message = new StringBuilder();
		// 变更的日期全为空时，提示错误信息
		if(null == newreplydate && null == newstopbiddate && null == newopendate && null == newplanopendate && null == newaptitudedate) {
			return getUnSuccedResult(result, ResManager.loadKDString("报名截止时间/投标截止时间/预计开标时间/预计竞价开始时间 不能都为空。", 
					"SrcBidDateNewBidStopDateValidateService_16", "scm-src-common", new Object[] {}));	
		}
		// 所有的日期都需要大于当前时间
		if(null != newreplydate && !newreplydate.after(currentTime)) {	  
			// after() is strict, so a date equal to now is rejected: with now at 10:00:00, a
			// registration deadline of 10:00:00 fails and 10:00:01 passes.
			message.append(
					String.format(ResManager.loadKDString("报名截止时间(%1$s)不能早于当前时间(%2$s)，请重新设置。", 
							"SrcBidDateNewBidStopDateValidateService_17", "scm-src-common", new Object[] {}), 
							sdf.format(newreplydate), sdf.format(currentTime)));
		}
		if(null != newstopbiddate && !newstopbiddate.after(currentTime)) {
			message.append(
					String.format(ResManager.loadKDString("投标截止时间(%1$s)不能早于当前时间(%2$s)，请重新设置。", 
							"SrcBidDateNewBidStopDateValidateService_18", "scm-src-common", new Object[] {}), 
							sdf.format(newstopbiddate), sdf.format(currentTime)));
		}
		if(null != newopendate && !newopendate.after(currentTime)) { 
			message.append(
					String.format(ResManager.loadKDString("预计开标时间(%1$s)不能早于当前时间(%2$s)，请重新设置。", 
							"SrcBidDateNewBidStopDateValidateService_24", "scm-src-common", new Object[] {}), 
							sdf.format(newopendate), sdf.format(currentTime)));
		}
		if(null != newplanopendate && !newplanopendate.after(currentTime)) {
			message.append(
					String.format(ResManager.loadKDString("预计竞价开始时间(%1$s)不能早于当前时间(%2$s)，请重新设置。", 
					"SrcBidDateNewBidStopDateValidateService_20", "scm-src-common", new Object[] {}), 
					sdf.format(newplanopendate), sdf.format(currentTime)));
		}
	
		// 所有变更日期都需要小于预计开标时间
		Date opendate = (newopendate != null
				? newopendate :             // 预计开标时间 = 重新预计开标时间 （存在则取重新预计开标时间）
					bidDateObj.getDate("opendate")); 		    // 预计开标时间 = 预计开标时间
		// The open date is the new value when set and the stored opendate otherwise; when both are
		// null all three ordering checks are skipped. Example: stored open 15:00 and new bid-stop
		// 15:00 gives !before true, so the bid-stop is rejected.
		if(opendate != null) {
			if(null != newreplydate && !newreplydate.before(opendate)) {
				message.append(
						String.format(ResManager.loadKDString("报名截止时间(%1$s)不能晚于预计开标时间(%2$s)，请重新设置。", 
								"SrcBidDateNewBidStopDateValidateService_25", "scm-src-common", new Object[] {}), 
								sdf.format(newreplydate), sdf.format(opendate)));
			}
			if(null != newstopbiddate && !newstopbiddate.before(opendate)) {	
				message.append(
						String.format(ResManager.loadKDString("投标截止时间(%1$s)不能晚于预计开标时间(%2$s)，请重新设置。", 
								"SrcBidDateNewBidStopDateValidateService_26", "scm-src-common", new Object[] {}), 
								sdf.format(newstopbiddate), sdf.format(opendate)));
			}
			if(null != newplanopendate && !newplanopendate.before(opendate)) {	
				message.append(
						String.format(ResManager.loadKDString("预计竞价开始时间(%1$s)不能晚于预计开标时间(%2$s)，请重新设置。", 
								"SrcBidDateNewBidStopDateValidateService_27", "scm-src-common", new Object[] {}), 
								sdf.format(newplanopendate), sdf.format(opendate)));
			}
		}
		// 投标截止时间不能早于资审截止时间
		if(null != newstopbiddate && null != aptitudedate && newstopbiddate.before(aptitudedate)) {
			// Here before() is strict, so a bid-stop equal to the qualification deadline passes;
			// the check is skipped if either date is null.
			message.append(
					String.format(ResManager.loadKDString("投标截止时间(%1$s)不能早于资审截止时间(%2$s)，请重新设置。", 
							"SrcBidDateNewBidStopDateValidateService_28", "scm-src-common", new Object[] {}), 
							DateUtil.date2str(newstopbiddate, "yyyy-MM-dd HH:mm:ss"), DateUtil.date2str(aptitudedate, "yyyy-MM-dd HH:mm:ss")));
		}
		
		// With no message, the success flag stays as the shared pre-check set it.
		if(message.length() > 0) {
			result.setSuccess(false);
			result.setMessage(message.toString());
		}
		
		return result;
	}
	
	/**
	 * Static formatter shared by every message above except the qualification rule, which formats
	 * through DateUtil with the same pattern.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
}
