/*
 * Marks a package's business review as done once every business index (base type "2") for that
 * package is scored. It does nothing when the package's isbizopen flag is off. It then repeats the
 * check with package id 0 instead of the current package, and only for the "scoresubmit" operation
 * it sends the "bizallscored" message. Marking writes the isbizassess flag and date onto the
 * shared package object and flags it as changed. Sending sets the context's send flag so that
 * other handlers on the context do not send as well.
 */
package kd.scm.src.common.score.assessstatus;

import java.util.Objects;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.util.SendMessageUtils;
import kd.scm.src.common.score.SrcScoreHelper;

/**
 * 商务标内 评审状态处理
 * 
 */
public class SrcAssessStatusHandlerBiz implements ISrcAssessStatusHandler {

    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(SrcAssessStatusContext context) {
        if(!context.getPackageObj().getBoolean("isbizopen")) {
            return;
        }
        // 已打分的记录
        QFilter hasScoreFilter = SrcScoreHelper.getHasScoreIndexFilter(context.getProjectId(), context.getPackageId(), getIndexFilter()); 
        // 未打分的记录
        QFilter unScoreFilter = SrcScoreHelper.getUnScoreIndexFilter(context.getProjectId(), context.getPackageId(), getIndexFilter());
        // Runs for any operation key, so the business review flag can be set outside a score
        // submission.
        if(SrcScoreHelper.isAllScored(hasScoreFilter, unScoreFilter)) {
            handleAssessStatus(context);
        }


        // Skipped when another handler already sent a message through this context, even if the
        // business indexes are all scored.
        if(!context.isSendMessage()){
            hasScoreFilter = SrcScoreHelper.getHasScoreIndexFilter(context.getProjectId(), 0L, getIndexFilter());
            unScoreFilter = SrcScoreHelper.getUnScoreIndexFilter(context.getProjectId(), 0L, getIndexFilter());
            if(SrcScoreHelper.isAllScored(hasScoreFilter, unScoreFilter) && Objects.equals(context.getOpKey(),"scoresubmit")){
                SendMessageUtils.sendMessage(context.getProjectId(),"bizallscored");
                context.setSendMessage(true);
            }
        }
    }


    /**
     * Protected so a subclass can change the index set; the same filter feeds both the package
     * check and the package-id-0 check.
     */
    protected QFilter getIndexFilter() {
        // 商务类指标
        return new QFilter("indextype.basetype", "=", "2");
    }
    
    protected void handleAssessStatus(SrcAssessStatusContext context) {
        // The flag is stored as the string "1", and the review date is overwritten on every call.
        context.getPackageObj().set("isbizassess", "1");
        // 评审日期更改
        context.getPackageObj().set("bizassessdate", TimeServiceHelper.now());
        context.setPackageChanged(true);
    }
}
