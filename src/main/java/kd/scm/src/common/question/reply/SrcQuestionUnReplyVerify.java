/*
 * Blocks an un-reply once the reply is older than a set number of minutes. The limit is read from
 * the extension parameters, with 5 as the default.
 */
package kd.scm.src.common.question.reply;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.question.PdsQuestionContext;
import kd.scm.pds.common.question.reply.ISrcQuestionUnReplyHandler;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 
 * 询标问题反回复操作校验
 *
 */
public class SrcQuestionUnReplyVerify implements ISrcQuestionUnReplyHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsQuestionContext context) {
        unReplyVerify(context);
    }

    /**
     * 时间校验：回复时间加上配置的分钟数（默认5分钟）后不允许反回复
     */
    protected void unReplyVerify(PdsQuestionContext context) {
        int offset = PdsCommonUtils.object2Integer(ExtParameterUtils.getExtParameterValueByPluginname("pds_extplugin",
            this.getClass().getName(), "replytime", 5));
        Date replytime = context.getBillObj().getDate("replytime");
        if (replytime == null) {
            // A bill with no reply time passes the check.
            return;
        }
        Calendar date = Calendar.getInstance();
        date.setTime(replytime);
        // Calendar rolls an overflowing minute into the hour: a reply at 10:58 with an offset of 5
        // gives minute 63, which is 11:03.
        date.set(Calendar.MINUTE, date.get(Calendar.MINUTE) + offset);
        Date limitTime = date.getTime();
        // At exactly the limit the un-reply is still allowed. Only a limit that is already past
        // fails.
        if (limitTime.before(TimeServiceHelper.now())) {
            context.setMessage(ResManager.loadKDString("回复时间超过5分钟，不允许撤回。",
                "SrcQuestionUnReplyVerify_0", "scm-src-common", new Object[] {}));
            context.setSucced(false);
            return;
        }
    }

}
