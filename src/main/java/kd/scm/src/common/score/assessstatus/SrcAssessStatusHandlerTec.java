/*
 * Marks a package's technical review as done once every index that falls in its technical set is
 * scored for that package. It returns at once when the package's istecopen flag is off. The
 * technical set depends on the context's scorer-task object: base types "4" and "7" are always
 * excluded, and "2" is also excluded when needed. It then repeats the check with package id 0
 * instead of the current package, and sends "tecallscored" only on "scoresubmit" when no earlier
 * handler has sent. Marking sets the flag, records the first review date, flags the package as
 * changed and lowers the context's package count.
 */
package kd.scm.src.common.score.assessstatus;

import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.util.SendMessageUtils;
import kd.scm.src.common.score.SrcScoreHelper;
import kd.scm.src.common.util.SrcBidAssessUtils;

/**
 * 技术标内 评审状态处理
 * 
 */
public class SrcAssessStatusHandlerTec implements ISrcAssessStatusHandler {

    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(SrcAssessStatusContext context) {
        if(!context.getPackageObj().getBoolean("istecopen")) {
            return;
        }
        // Built once and reused for both the package check and the package-id-0 check, so both use
        // the same exclusions.
        QFilter indexFilter = getIndexFilter(context.getScorertaskObj());
        // 已打分的记录
        QFilter hasScoreFilter = SrcScoreHelper.getHasScoreIndexFilter(context.getProjectId(), context.getPackageId(), indexFilter); 
        // 未打分的记录
        QFilter unScoreFilter = SrcScoreHelper.getUnScoreIndexFilter(context.getProjectId(), context.getPackageId(), indexFilter);
        if(SrcScoreHelper.isAllScored(hasScoreFilter, unScoreFilter)) {
            handleAssessStatus(context);
        }


        // Skipped when another handler on this context has already sent; the filter stays the one
        // built above.
        if(!context.isSendMessage()){
            hasScoreFilter = SrcScoreHelper.getHasScoreIndexFilter(context.getProjectId(), 0L, indexFilter);
            unScoreFilter = SrcScoreHelper.getUnScoreIndexFilter(context.getProjectId(), 0L, indexFilter);
            if(SrcScoreHelper.isAllScored(hasScoreFilter, unScoreFilter) && Objects.equals(context.getOpKey(),"scoresubmit")){
                SendMessageUtils.sendMessage(context.getProjectId(),"tecallscored");
                context.setSendMessage(true);
            }
        }



    }


    protected QFilter getIndexFilter(DynamicObject scorertaskObj) {
        // 排除类型为4和7的指标，需要时再排除商务类指标
        QFilter qFilter = new QFilter("indextype.basetype", "!=", "4").and(
            "indextype.basetype", "!=", "7");
        // Example: with opentype "4", types "4", "7" and "2" are all excluded, so business indexes
        // do not block the technical review.
        if(SrcBidAssessUtils.isNeedExcludeBizIndex(scorertaskObj)
            || "4".equals(scorertaskObj.getString("opentype"))){
            qFilter.and("indextype.basetype", "!=", "2");
        }
        return qFilter;
    }
    
    protected void handleAssessStatus(SrcAssessStatusContext context) {
        context.getPackageObj().set("istecassess", "1");
        // 评审日期更改
        Date tecAssessDate = context.getPackageObj().getDate("tecassessdate");
        // Only the first review date is kept. A later pass after re-scoring leaves it unchanged,
        // while the flag is still reset to "1".
        if(Objects.isNull(tecAssessDate)){
            context.getPackageObj().set("tecassessdate", TimeServiceHelper.now());
        }
        context.setPackageChanged(true);
        // Decremented on every call, including repeat passes on a package that is already marked,
        // so the caller's count drops each time.
        context.subPackageNum();// 减小包件数量
    }
}
