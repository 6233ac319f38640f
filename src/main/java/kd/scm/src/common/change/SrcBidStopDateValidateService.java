/*
 * Allows a bid change only while the project's bid deadline has not passed, and treats a missing
 * deadline as no limit.
 */
package kd.scm.src.common.change;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.change.IDataValidateService;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;

public class SrcBidStopDateValidateService implements IDataValidateService {

    /**
     * The pattern is used only to show the deadline inside the failure message.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public ValidateResult validate(ValidateEvent validateEvent) {
        ValidateResult result = new ValidateResult();
        // Because the result starts as failed, every return that does not set success explicitly
        // reports failure.
        result.setSuccess(false);
        DynamicObject bidChangeObj = validateEvent.getObj();
        DynamicObject projectObj = bidChangeObj.getDynamicObject("project");
        if (null == projectObj) {
            // 寻源项目不存在。
            result.setMessage(ResManager.loadKDString("寻源项目不存在。",
                    "SrcBidStopDateValidateService_0", "scm-src-common", new Object[0]));
            return result;
        }
        Date stopbiddate = projectObj.getDate("stopbiddate");
        if (stopbiddate == null) {
            // 为空则给校验合格。
            result.setSuccess(true);
            return result;
        }
        // A deadline equal to the current time is not before it, so it still passes; a deadline
        // one second ago fails and its time appears in the message.
        if (stopbiddate.before(TimeServiceHelper.now())) {
            // 投标截止时间(%1$s)已过，不允许进行变更。
            result.setMessage(String.format(ResManager.loadKDString(
                    "投标截止时间(%1$s)已过，不允许进行变更。", "SrcBidStopDateValidateService_1",
                    "scm-src-common", new Object[0]), sdf.format(stopbiddate)));
            return result;
        }
        result.setSuccess(true);
        return result;
    }

}
