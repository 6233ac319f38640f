/*
 * Marks a package's qualification review as done once every index of base type "4" for that
 * package is scored. It returns at once when the package's isaptopen flag is off. It then repeats
 * the check with package id 0 in place of the current package, and only for the "scoresubmit"
 * operation it sends the "aptallscored" message. Marking writes the review flag and date onto the
 * shared package object and flags it as changed. Sending sets the context's send flag so that
 * later handlers skip their own sends.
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
public class SrcAssessStatusHandlerApt implements ISrcAssessStatusHandler {

    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(SrcAssessStatusContext context) {
        if(!context.getPackageObj().getBoolean("isaptopen")) {
            return;
        }
        // 已打分的记录
        QFilter hasScoreFilter = SrcScoreHelper.getHasScoreIndexFilter(context.getProjectId(), context.getPackageId(), getIndexFilter()); 
        // 未打分的记录
        QFilter unScoreFilter = SrcScoreHelper.getUnScoreIndexFilter(context.getProjectId(), context.getPackageId(), getIndexFilter());
        // The package-level check runs whatever the operation key is, so the review flag can be
        // set outside a score submission.
        if(SrcScoreHelper.isAllScored(hasScoreFilter, unScoreFilter)) {
            handleAssessStatus(context);
        }

        // Once this or an earlier handler on the same context has sent a message, both queries
        // below are skipped.
        if(!context.isSendMessage()){
            hasScoreFilter = SrcScoreHelper.getHasScoreIndexFilter(context.getProjectId(), 0L, getIndexFilter());
            unScoreFilter = SrcScoreHelper.getUnScoreIndexFilter(context.getProjectId(), 0L, getIndexFilter());
            if(SrcScoreHelper.isAllScored(hasScoreFilter, unScoreFilter) && Objects.equals(context.getOpKey(),"scoresubmit")){
                SendMessageUtils.sendMessage(context.getProjectId(),"aptallscored");
                context.setSendMessage(true);
            }
        }

    }


    /**
     * Protected, so a subclass can override which indexes count without touching process.
     */
    protected QFilter getIndexFilter() {
        // 资格类指标
        return new QFilter("indextype.basetype", "=", "4");
    }
    
    protected void handleAssessStatus(SrcAssessStatusContext context) {
        // Stored as the string "1", not a boolean. The date is overwritten each time the package
        // passes the check again.
        context.getPackageObj().set("isaptassess", "1");
        // 评审日期更改
        context.getPackageObj().set("aptassessdate", TimeServiceHelper.now());
        context.setPackageChanged(true);
    }
}
