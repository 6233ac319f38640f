/*
 * Validates a qualification-deadline change in the "src_timechg" component of a change bill. It
 * runs the shared SrcBidChangeUtil check first and returns that result when it fails. Otherwise it
 * collects every rule the new qualification date breaks into one message and marks the result
 * failed. The rules are: qualification is already open, the date is not after now, or the date is
 * not before the bid deadline.
 */
package kd.scm.src.common.change;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.DateUtil;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.pds.common.util.PdsAptitudeUtils;
import kd.scm.src.common.util.SrcBidChangeUtil;

/**
 * 资审截止时间校验
 *
 */
public class SrcAptitudeDateValidatorService implements IDataValidateService {

    private static final long serialVersionUID = -2404236449167779325L;

    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        // The shared check supplies the component data and the project object that the rules below
        // read.
        ValidateResult result = SrcBidChangeUtil.commonValidate(validateEvent, "src_timechg");
        if (!result.isSuccess()) {
            return result;
        }

        DynamicObject compDataObj = result.getChgCompObj();
        Date aptitudeDate = compDataObj.getDate("newaptitudedate");
        // 若无新的资审截止时间，跳过校验
        if (null == aptitudeDate) {
            return result;
        }

        Date currentDate = TimeServiceHelper.now();
        // 新投标时间为空时，取当前单据投标时间
        Date stopBidDate = compDataObj.getDate("newstopbiddate");
        // Falls back to the bill's current bid deadline, and skips the third rule only if both
        // deadlines are null.
        if (null == stopBidDate) {
            stopBidDate = compDataObj.getDate("stopbiddate");
        }

        // Messages are appended with no separator, so several failures are reported together in
        // one string.
        StringBuilder message = new StringBuilder();
        if (PdsAptitudeUtils.isOpenApt(result.getProjectObj(), "isaptopen")) {
            message.append(ResManager.loadKDString("该项目已开资审标，请勿发起变更。", "SrcAptitudeDateValidatorService_0", "scm-src-common", new Object[0]));
        }
        // The comparison is strict, so a date equal to the current time fails: a new date of 10:00
        // with now at 10:00 is rejected.
        if (!aptitudeDate.after(currentDate)) {
            message.append(String.format(ResManager.loadKDString("资审截止时间(%1$s)不能早于当前时间(%2$s)，请重新设置。",
                "SrcAptitudeDateValidatorService_1", "scm-src-common", new Object[0]),
                DateUtil.date2str(aptitudeDate, "yyyy-MM-dd HH:mm:ss"),
                DateUtil.date2str(currentDate, "yyyy-MM-dd HH:mm:ss")));
        }
        // The comparison is strict here too: a qualification deadline of 10:00 with a bid deadline
        // of 10:00 fails, and it must be earlier.
        if (stopBidDate != null && !aptitudeDate.before(stopBidDate)) {
            message.append(String.format(ResManager.loadKDString("资审截止时间(%1$s)不能晚于投标截止时间(%2$s)，请重新设置。",
                "SrcAptitudeDateValidatorService_2", "scm-src-common", new Object[0]),
                DateUtil.date2str(aptitudeDate, "yyyy-MM-dd HH:mm:ss"),
                DateUtil.date2str(stopBidDate, "yyyy-MM-dd HH:mm:ss")));
        }

        // The result is only marked failed when at least one rule added text.
        if (message.length() > 0 ) {
            result.setSuccess(false);
            result.setMessage(message.toString());
        }

        return result;
    }


}
