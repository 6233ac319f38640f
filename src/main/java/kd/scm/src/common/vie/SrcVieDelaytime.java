/*
 * Extends a bidding bill by the context's delay and saves it. "addtime" grows by the raw delay
 * value. "bidrestoftime" grows by that delay read as minutes and converted to milliseconds.
 */
package kd.scm.src.common.vie;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 竞价延时
 *
 */
public class SrcVieDelaytime implements ISrcVieDelaytime {

    @Override
    public void process(PdsVieContext context) {
        DynamicObject vieBillObj = context.getVieBillObj();
        // Without a bill nothing is changed or saved.
        if (vieBillObj == null) {
            return;
        }

        long addTime = vieBillObj.getLong("addtime");
        vieBillObj.set("addtime", addTime + context.getDelayTimes());
        // For example, a delay of 5 adds 5 to addtime and 300000 to bidrestoftime.
        vieBillObj.set("bidrestoftime", vieBillObj.getLong("bidrestoftime") + context.getDelayTimes() * 60L * 1000L);

        SaveServiceHelper.save(new DynamicObject[] {vieBillObj});
    }
}
