/*
 * Marks a package's second qualification review as done once every index of base type "7" for that
 * package is scored. The gate is the package's istecopen flag, not an aptitude flag. It then
 * repeats the check with package id 0 instead of the current package, and only for the
 * "scoresubmit" operation it sends the "apt2allscored" message. Marking writes the isaptassess2
 * flag and its date and flags the package as changed. Sending sets the context's send flag, which
 * stops later handlers sharing the context from sending.
 */
package kd.scm.src.common.score.assessstatus;

import java.util.Objects;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.util.SendMessageUtils;
import kd.scm.src.common.score.SrcScoreHelper;

/**
 * 资格类评审状态处理
 * 
 */
public class SrcAssessStatusHandlerApt2 implements ISrcAssessStatusHandler {

    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(SrcAssessStatusContext context) {
        if(!context.getPackageObj().getBoolean("istecopen")) {
            return;
        }
        // 已打分的记录
        QFilter hasScoreFilter = SrcScoreHelper.getHasScoreIndexFilter(context.getProjectId(), context.getPackageId(), getIndexFilter()); 
        // 未打分的记录
        QFilter unScoreFilter = SrcScoreHelper.getUnScoreIndexFilter(context.getProjectId(), context.getPackageId(), getIndexFilter());
        // This runs for any operation key. Only the notification below depends on the operation
        // being "scoresubmit".
        if(SrcScoreHelper.isAllScored(hasScoreFilter, unScoreFilter)) {
            handleAssessStatus(context);
        }

        // Skipped once any handler on this context has already sent, so no second notification
        // goes out even if this check would pass.
        if(!context.isSendMessage()){
            hasScoreFilter = SrcScoreHelper.getHasScoreIndexFilter(context.getProjectId(), 0L, getIndexFilter());
            unScoreFilter = SrcScoreHelper.getUnScoreIndexFilter(context.getProjectId(), 0L, getIndexFilter());
            if(SrcScoreHelper.isAllScored(hasScoreFilter, unScoreFilter) && Objects.equals(context.getOpKey(),"scoresubmit")){
                SendMessageUtils.sendMessage(context.getProjectId(),"apt2allscored");
                context.setSendMessage(true);
            }
        }

    }


    /**
     * Protected, so a subclass can narrow or widen the index set; both the package check and the
     * package-id-0 check use it.
     */
    protected QFilter getIndexFilter() {
        // 指标类型为7的指标
        return new QFilter("indextype.basetype", "=", "7");
    }
    
    protected void handleAssessStatus(SrcAssessStatusContext context) {
        // Stored as the string "1". The date below is replaced on every call, so it shows the
        // latest pass, not the first.
        context.getPackageObj().set("isaptassess2", "1");
        // 评审日期更改
        context.getPackageObj().set("aptassessdate2", TimeServiceHelper.now());
        context.setPackageChanged(true);
    }
}
