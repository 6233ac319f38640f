/*
 * Outside evaluation mode, unaudits scorer task bills after a return. The scorers' project ids are
 * used as primary keys to load src_scorertask bills. Each bill whose billstatus equals the audit
 * code of SrcProjectEnum is then sent through the unaudit operation, one bill at a time.
 */
package kd.scm.src.common.score.analyse;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.enums.SrcProjectEnum;
import kd.scm.src.common.score.SrcScoreContext;

/**
 * 退回后对已审核的评分人任务单据进行反审核
 */
public class SrcReturnSrcScoreTask implements ISrcScoreReturnHandle {
    
    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcScoreContext context) {
        // In evaluation mode, no scorer task bill is touched.
        if (!context.isEvaluate()) {
            updateSrcScoreTask(context.getScorerMap());
        }
    }
    
    
    private void updateSrcScoreTask(Map<String, DynamicObject[]> scorerMap) {
        DynamicObject[] scorerObjs = scorerMap.get("scorer");
        Set<Long> projectIdSet = Arrays.stream(scorerObjs).map(e -> e.getLong("project.id")).collect(Collectors.toSet());
        // The entity type is taken from a freshly created src_scorertask object, and the project
        // ids serve as the keys to load.
        DynamicObject[] projectObjs = BusinessDataServiceHelper.load(projectIdSet.toArray(),
                BusinessDataServiceHelper.newDynamicObject("src_scorertask").getDynamicObjectType());
        for (DynamicObject projectObj : projectObjs) {
            // Bills in any other status are skipped. Objects.equals also handles a null status
            // without throwing.
            if (Objects.equals(projectObj.getString("billstatus"), SrcProjectEnum.AUDIT.getCode())) {
                PdsCommonUtils.doOperation(projectObj, "unaudit");
            }
        }
    }
    
}
