/*
 * Loops on the calling thread, rebuilding the context from the given one on each pass. While the
 * status is bidding, it runs the time-out refresh and then sleeps the refresh interval. It leaves
 * the loop only when the status is no longer bidding.
 */
package kd.scm.src.common.vie;

import kd.scm.common.enums.BidStatusEnum;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 一直在刷竞价队列
 * 必须是后台调用
 */
public class SrcVieCDByTimeOutDaemon implements ISrcVieCDByTimeOut {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsVieContext context) {
        for (; ; ) {
            PdsVieContext newContext = SrcVieFactory.createVieContext(context);

            if (!BidStatusEnum.BIDDING.getVal().equals(newContext.getBidStatus())) {
                // 不是竞价状态，停止刷新
                break;
            }
            SrcVieFacade.refreshByTimeOut(newContext.getView());

            try {
                // The interval is in seconds, so 5 gives a 5000 ms sleep. An interrupt only ends
                // the current sleep early; the loop goes on.
                Thread.sleep(newContext.getSrcRefreshTimes() * 1000);
            } catch (InterruptedException e) {
            }
        }
    }
}
