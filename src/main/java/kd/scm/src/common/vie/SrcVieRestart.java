/*
 * Resumes a paused bid. If the rule bill's status is exactly the paused value, it sets the bill
 * and its latest turn row back to bidding, stamps pausestarttime with the current time and saves
 * once. Any other status sets succeed to false with a message and saves nothing.
 */
package kd.scm.src.common.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.enums.SrcVieStatusEnums;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

public class SrcVieRestart implements ISrcVieRestart {

    @Override
    public void process(PdsVieContext context) {

        DynamicObject vieBillObj = context.getVieBillObj();
        if (vieBillObj == null) {
            return;
        }
        String bidStatus = vieBillObj.getString("bidstatus");
        // Unlike pausing, there is no fallback for a blank status here: the stored status must
        // equal the paused value.
        if (!bidStatus.equals(SrcVieStatusEnums.PAUSED.getValue())) {
            context.setSucced(false);
            context.setMessage(ResManager.loadKDString("不是暂停状态的无需启动。", "SrcVieRestart_0", "scm-src-common"));
            return;
        }
        vieBillObj.set("bidstatus", SrcVieStatusEnums.BIDDING.getValue());
        // Only the resume moment is recorded here. The bidrestoftime stored at pause is left as it
        // is.
        vieBillObj.set("pausestarttime", TimeServiceHelper.now());
        // 轮次恢复
        DynamicObject turnsObj = PdsVieHelper.getLastVieTurnsObj(vieBillObj, null);
        if (null != turnsObj) {
            turnsObj.set("turnsbidstatus", SrcVieStatusEnums.BIDDING.getValue());
        }
        SaveServiceHelper.save(new DynamicObject[] { vieBillObj });
        context.setMessage(ResManager.loadKDString("竞价启动成功。", "SrcVieRestart_2", "scm-src-common"));
    }
}
