/*
 * Once the remaining time is zero or less, tries to add time and finishes the bidding if no time
 * was added. It then reloads the context by project id. If time is still used up and the status is
 * not evaluating, it finishes again. Last, it reloads the dynamic data and the ranks.
 */
package kd.scm.src.common.vie;

import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BidStatusEnum;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
 * 延迟加时
 *
 */
public class SrcVieCDByTimeOut implements ISrcVieCDByTimeOut {

    @Override
    public void process(PdsVieContext context) {
        // 获取剩余时间，小于等于0进行延时处理
        long restOfTime = PdsVieHelper.getRestOfTime(context);
        if (restOfTime > 0) {
            return;
        }

        // Clearing the add-time flag means vieAddTime sees only what its handlers set in this
        // call. The timeout mark is the server's current time in milliseconds.
        context.setAddTime(false);
        context.setTimeoutTimes(TimeServiceHelper.now().getTime());
        // 加时
        if (!SrcVieFacade.vieAddTime(context)) {
            // 如果不满足加时条件，进行竞价完成
            SrcVieFacade.vieFinish(context);
        }

        // A context rebuilt from the project id reflects what other clients have saved, which the
        // passed-in context may not.
        PdsVieContext newContext = SrcVieFactory.getSrcVieInitContext().createVieContext(context.getProjectId());
        restOfTime = PdsVieHelper.getRestOfTime(newContext);
        if (restOfTime <= 0 && !BidStatusEnum.EVALUATING.getVal().equals(newContext.getBidStatus())) {
            // 其它客户端或用户加时没能成功，强制进行竞价完成处理
            SrcVieFacade.vieFinish(context);
        }

        // 初始化竞价报表
        SrcVieFacade.initVieDynamic(context);
        SrcVieFacade.refreshRank(context);
    }
}
