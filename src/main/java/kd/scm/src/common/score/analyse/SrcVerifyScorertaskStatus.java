/*
 * Rejects the selection when the projects behind it have scorer-task records in one of the
 * statuses from getStatusSet and the template of those records includes the scorer-task node. The
 * whole check is skipped when getAptitudeName returns a non-null value. The bill numbers of the
 * matching records are collected and reported in one failure message.
 */
package kd.scm.src.common.score.analyse;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.util.SrcBidCompTplUtil;

public class SrcVerifyScorertaskStatus implements ISrcScoreReturnVerify {

    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(SrcScoreContext context) {
        if(null == getAptitudeName(context)) {//仅资格审查的供应商不验证
            verifyScorertaskStatus(context);
        }
    }

    private void verifyScorertaskStatus(SrcScoreContext context) {
        Set<Long> projectIds = getProjectIdSet(context);
        // 开标与评标 已提交或审核，这种情况下不允许退回重评
        QFilter qfilters = new QFilter("id", "in", projectIds);
        qfilters.and("billstatus", "in", getStatusSet());
        // Only the fields from getSelectFields are loaded; the node test and the bill number below
        // need to read from them.
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_scorertask", getSelectFields(), qfilters.toArray());
        if (null == rows || rows.length == 0) {
            return;
        }
        Set<String> projectNo = new HashSet<String>(1);
        for (DynamicObject row : rows) {
            // Records whose template lacks the scorer-task node are skipped, so a matching status
            // alone does not fail the check.
            if(SrcBidCompTplUtil.hasNode(row, "src_scorertask")) {
                projectNo.add(row.getString("billno"));
            }
        }
        // The rows can all fail the node test, leaving the set empty. In that case the selection
        // still passes.
        if(projectNo.size() > 0) {
            context.setVerifySucced(false);
            context.setVerifyMessage(String.format(ResManager.loadKDString("项目编号:%1$s，开标与评标 已提交或审核，不允许 退回重评。", "SrcVerifyScorertaskStatus_0", "scm-src-common", new Object[0]),projectNo));
        }
    }
}
