/*
 * Runs as a scheduled task that opens bids automatically for sourcing projects whose stop-bid time
 * has passed. It queries bid-open records that are unopened, set to auto open and sitting on one
 * of four business nodes, then loads them as comparison objects. Projects with a matching
 * bid-change bill, or that fail the open check, are skipped. For each remaining project it takes a
 * project lock and opens the bid documents, quote bills and package status inside a new
 * transaction. It then sets the project status, may push score tasks and runs the synthetic
 * calculation before releasing the lock, logging the collected failure messages once at the end.
 */
package kd.scm.src.common.bidopen;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.task.IPdsAutoTaskExecutor;
import kd.scm.pds.common.task.PdsAutoTaskContext;
import kd.scm.src.common.util.SrcProjectLockUtil;

/**
 * 定时任务，寻源自动开标
 * 
 */
public class SrcBidAutoOpenService implements IPdsAutoTaskExecutor {

    private static final long serialVersionUID = 1L;

    @Override
    public synchronized void execute(PdsAutoTaskContext taskContext) {
        QFilter qfilters = buildQFilter();
        DynamicObjectCollection openObjs = QueryServiceHelper.query("src_bidopen_open", "id,stopbiddate", qfilters.toArray());
        if (openObjs == null || openObjs.size() == 0) {
            BizLog.log(String.format(ResManager.loadKDString("%1$s--自动开标：没有符合自动开标条件的项目，查询条件：%2$s。", "SrcBidAutoOpenService_0", "scm-src-common"), getClass(),
                    qfilters.toString()));
            return;
        }

        StringBuilder message = new StringBuilder();
        // The same ids serve as keys for both the bid-change lookup and the comparison load.
        Object[] pkIds = new Object[openObjs.size()];
        for (int i = 0; i < openObjs.size(); i++) {
            DynamicObject bidOpenObj = openObjs.get(i);
            pkIds[i] = bidOpenObj.getLong("id");
        } 
        Map<String, Object> bidChangeObjMap = getBidChangeObjMap(pkIds);
        DynamicObject compareObj = BusinessDataServiceHelper.newDynamicObject("src_compare");
        // A blank src_compare object is created only to obtain its entity type for the bulk load.
        DynamicObject[] projectObjs = BusinessDataServiceHelper.load(pkIds, compareObj.getDynamicObjectType());
        for (DynamicObject projectObj : projectObjs) {
            long projectId = projectObj.getLong("id");
            // A project with a bid-change bill in the map (template SYS036, status B) is passed
            // over without logging.
            if (null != bidChangeObjMap.get(String.valueOf(projectId))) {
                continue;
            }
            String result = SrcBidOpenFacade.bidAutoOpenVerify(projectObj);
            // Only the exact string succed counts as passing; any other return is logged as the
            // reason, and the project is skipped before locking.
            if (!"succed".equals(result)) {
                BizLog.log(String.format(
                        ResManager.loadKDString("%1$s：自动开标校验失败，相关信息：%2$s。", "SrcBidAutoOpenService_1", "scm-src-common"),
                        this.getClass(), result));
                continue;
            }

            String lockkey = SrcProjectLockUtil.getBidAutoLockKey(projectId);
            // If the lock cannot be taken, the project is skipped silently, and a later run can
            // pick it up while it still matches the filter.
            if (!SrcProjectLockUtil.tryLockProject(lockkey)) {
                continue;
            }

            QFilter packageFilter = new QFilter("billid", "=", projectId);
            // The technical and business filters are built identically but as separate instances,
            // so the two open calls do not share one object.
            QFilter tecFilter = new QFilter("project", "=", projectId).and("entrystatus", "=", ProjectStatusEnums.QUOTED.getValue());
            QFilter bizFilter = new QFilter("project", "=", projectId).and("entrystatus", "=", ProjectStatusEnums.QUOTED.getValue());
            boolean isPushScoreTask = false;
            boolean isSucced = true;
            // The three open steps run in a transaction of their own. If any step throws, the flag
            // is cleared, the transaction is marked for rollback and the exception is swallowed,
            // so the loop moves on to the next project. A failure reported only through a result
            // map adds to the message and causes no rollback.
            try (TXHandle tx = TX.requiresNew()) {
                try {
                    isPushScoreTask = openBidDoc(tecFilter, bizFilter, message);
                    openQuoteBill(bizFilter, message);
                    SrcBidOpenFacade.setPackageOpenStatus(projectObj, packageFilter);
                } catch (Exception e) {
                    isSucced = false; // 开标失败
                    tx.markRollback();
                }
            }
            // Project status, the score-task push and the calculation run after the transaction
            // has closed, so its rollback does not undo them; they run only when no open step
            // threw.
            try {
                if (isSucced) {
                    SrcBidOpenFacade.setProjectOpenStatus(projectId);
                    // Score tasks are pushed only when the bid documents opened without a reported
                    // failure.
                    if (isPushScoreTask) {
                        SrcBidOpenFacade.pushScoreTask(null, projectObj, "allopen", Collections.emptyList());
                    }
                    //综合计算
                    SrcBidOpenFacade.synthCalculate("src_compare", projectId);
                }
            } finally {
                // Reached after success or rollback, and also when a step after the transaction
                // throws.
                SrcProjectLockUtil.unLockProject(lockkey);
            }
        }

        // Messages from all projects are concatenated without separators and logged in a single
        // entry.
        if (message.length() > 0) {
            BizLog.log(String.format(ResManager.loadKDString("%1$s：自动开标失败，相关信息：%2$s。", "SrcBidAutoOpenService_2", "scm-src-common"), this.getClass(),
                    message.toString()));
        }
    }

    /**
     * Selects bid-open records that are still unopened, whose stop-bid date is now or earlier,
     * that are flagged for auto opening and whose current node is one of the four listed nodes.
     * The node conditions are OR-ed together, then AND-ed with the rest.
     */
    private QFilter buildQFilter() {
        Date currentDate = TimeServiceHelper.now();
        QFilter qfilters = new QFilter("openstatus", "=", "1");// 未开标
        qfilters.and("stopbiddate", "<=", currentDate);// 当前时间大于等于停止报价时间
        qfilters.and("isautoopen", "=", "1");
        QFilter nodeFilter = new QFilter("currentnode.number", "=", PdsBizNodeEnums.BIDASSESS.getValue());
        nodeFilter.or("currentnode.number", "=", PdsBizNodeEnums.SCORERTASK.getValue());
        nodeFilter.or("currentnode.number", "=", PdsBizNodeEnums.COMPARE.getValue());
        nodeFilter.or("currentnode.number", "=", PdsBizNodeEnums.DECISION.getValue());
        qfilters.and(nodeFilter);
        return qfilters;
    }

    /**
     * 开标书
     * 
     * @param tecFilter
     * @param bizFilter
     * @param message
     * @return 是否开启成功
     */
    private boolean openBidDoc(QFilter tecFilter, QFilter bizFilter, StringBuilder message) {
        // Returns false and records the facade's message when the succed entry is false; unboxing
        // for the cast requires that entry to hold a Boolean.
        Map<String, Object> resultMap = SrcBidOpenFacade.openBidDoc("allopen", tecFilter, bizFilter, null);
        if (!(boolean) resultMap.get("succed")) {
            message.append(resultMap.get("message"));
            return false;
        }
        return true;
    }

    /**
     * 开报价单据
     * 
     * @param bizFilter
     * @param message
     */
    private void openQuoteBill(QFilter bizFilter, StringBuilder message) {
        Map<String, Object> resultMap;
        // Only the business filter is used to open the purchase list. A reported failure is
        // appended to the message, but the method returns normally, so the transaction still
        // commits.
        resultMap = SrcBidOpenFacade.openPurlist(bizFilter);
        if (!(boolean) resultMap.get("succed")) {
            message.append(resultMap.get("message"));
        }
    }

    /**
     * Maps each project id, as a string, to a bid-change record with template SYS036 and bill
     * status B; the string key matches the String.valueOf lookup in execute.
     */
    private Map<String, Object> getBidChangeObjMap(Object[] pkIds) {
        Map<String, Object> bidChangeObjMap = new HashMap<>(8);
        QFilter bidChangeFilter = new QFilter("project", "in", pkIds);
        bidChangeFilter.and("template.number", "=", "SYS036");
        bidChangeFilter.and("billstatus", "=", "B");
        DynamicObjectCollection bidChangeCols = QueryServiceHelper.query("src_bidchange", "id,project",
                bidChangeFilter.toArray());
        for (DynamicObject bidChange : bidChangeCols) {
            // When a project has several such bills, a later row overwrites an earlier one, since
            // only presence matters to the caller.
            bidChangeObjMap.put(String.valueOf(bidChange.getLong("project")), bidChange);
        }
        return bidChangeObjMap;
    }
}
