/*
 * Checks a timing change for a bidding event: the expected start, taken from the new value or else
 * the current one, must come strictly after both the registration deadline and the bid deadline,
 * each also resolved as new value first, then current value.
 */
package kd.scm.src.common.change;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.src.common.util.SrcBidChangeUtil;

public class SrcVieOpendateValidatorService implements IDataValidateService {

	/** serialVersionUID */
	private static final long serialVersionUID = -2404236449167779325L;

	@Override
	public ValidateResult validate(ValidateEvent validateEvent) {

		// The shared check reads the src_timechg component; when it fails, that result is returned
		// unchanged.
		ValidateResult result = SrcBidChangeUtil.commonValidate(validateEvent, "src_timechg");
		if (!result.isSuccess()) {
			return result;
		}
		DynamicObject compDataObj = result.getChgCompObj();
		Date vieOpenDate = compDataObj.getDate("newplanopendate");
		if (null == vieOpenDate) {
			vieOpenDate = compDataObj.getDate("planopendate");
			if (vieOpenDate == null) {
				// With no start date, either new or current, there is nothing to compare, so the
				// common result is returned.
				return result;
			}
		}
		Date stopBidDate = compDataObj.getDate("newstopbiddate");
		if (null == stopBidDate) {
			stopBidDate = compDataObj.getDate("stopbiddate");
		}
		Date replyDate = compDataObj.getDate("newreplydate");
		if (null == replyDate) {
			replyDate = compDataObj.getDate("replydate");

		}
		StringBuilder message = new StringBuilder();

		// !after also fails equal times: a reply date of 10:00 against a start of 10:00 is
		// rejected.
		if (replyDate != null && !vieOpenDate.after(replyDate)) {
			message.append(String.format(
					ResManager.loadKDString("报名截止时间(%1$s)不能晚于预计竞价开始时间(%2$s)，请重新设置。",
							"SrcVieOpendateValidatorService_4", "scm-src-common", new Object[0]),
					sdf.format(replyDate), sdf.format(vieOpenDate)));
		}
		if (stopBidDate != null && !vieOpenDate.after(stopBidDate)) {
			message.append(String.format(
					ResManager.loadKDString("投标截止时间(%1$s)不能晚于预计竞价开始时间(%2$s)，请重新设置。",
							"SrcVieOpendateValidatorService_5", "scm-src-common", new Object[0]),
					sdf.format(stopBidDate), sdf.format(vieOpenDate)));
		}
		// Both messages may be appended when both deadlines fail, and they are reported together.
		if (message.length() > 0) {
			result.setSuccess(false);
			result.setMessage(message.toString());
		}
		return result;
	}

	// 日期显示格式
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

}
