/*
 * Pauses a running bid. The rule bill must be in bidding status and still have time left. On
 * success it records the paused status, the remaining time, the pause moment, the current valid
 * amount and the caller's opinion on the bill. It also marks the latest turn row as paused and
 * saves everything in one call. On failure it sets succeed to false with a message and saves
 * nothing.
 */
package kd.scm.src.common.vie;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.util.SrcCompeteUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

public class SrcViePause implements ISrcViePause {

    @Override
    public void process(PdsVieContext context) {
        DynamicObject vieBillObj = context.getVieBillObj();
        if (vieBillObj == null) {
            return;
        }
        String bidStatus = vieBillObj.getString("bidstatus");
        // A blank or missing status counts as bidding, so a bill that has no status yet can still
        // be paused.
        if (bidStatus == null || "".equals(bidStatus.trim())) {
            bidStatus = SrcVieStatusEnums.BIDDING.getValue();
        }
        Date currDate = TimeServiceHelper.now();
        if (!bidStatus.equals(SrcVieStatusEnums.BIDDING.getValue())) {
            context.setSucced(false);
            context.setMessage(ResManager.loadKDString("只有竞价中的项目才能暂停。", "SrcViePause_0", "scm-src-common"));
            return;
        }

        // Zero or less means the bidding time has run out. Otherwise this value is stored as
        // bidrestoftime.
        long restOfTime = PdsVieHelper.getRestOfTime(context);//项目剩余竞价时间
        if (restOfTime <= 0) {
            context.setSucced(false);
            context.setMessage(ResManager.loadKDString("竞价时间已结束，无需暂停。", "SrcViePause_1", "scm-src-common"));
            return;
        }
        // 项目总的剩余时间
        vieBillObj.set("bidstatus", SrcVieStatusEnums.PAUSED.getValue());
        vieBillObj.set("bidrestoftime", restOfTime);
        vieBillObj.set("pausetime", currDate);
        vieBillObj.set("pauseamt", SrcCompeteUtils.getCurrentValidAmt(vieBillObj));
        vieBillObj.set("opinion", context.getOpinion());
        // 轮次暂停
        DynamicObject turnsObj = PdsVieHelper.getLastVieTurnsObj(vieBillObj, null);
        if (null != turnsObj) {
            turnsObj.set("turnsbidstatus", SrcVieStatusEnums.PAUSED.getValue());
        }
        SaveServiceHelper.save(new DynamicObject[] { vieBillObj });
        context.setMessage(ResManager.loadKDString("竞价暂停成功。", "SrcViePause_3", "scm-src-common"));
    }
}
