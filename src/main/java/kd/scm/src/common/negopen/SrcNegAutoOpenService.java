/*
 * Scheduled task that opens negotiation bills whose deadline has passed. It queries the matching
 * bills and finds which of their projects have a pending change bill. It then loads each bill and
 * skips it if it has a pending change, fails validation or its project lock is held. Otherwise,
 * under that lock, it runs the open, project status, offline details and comparison steps, and
 * releases the lock in a finally block. Every outcome is reported only through the log.
 */
package kd.scm.src.common.negopen;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.task.IPdsAutoTaskExecutor;
import kd.scm.pds.common.task.PdsAutoTaskContext;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.util.SrcProjectLockUtil;

/**
 * @Description 谈判自动开标服务类，符合开标条件的谈判单自动开标
 */
public class SrcNegAutoOpenService implements IPdsAutoTaskExecutor {
    private static final long serialVersionUID = 1L;

    @Override
    public synchronized void execute(PdsAutoTaskContext taskContext) {
        BizLog.log("###SrcNegAutoOpenService start execute");
        QFilter qfilters = buildQFilter();
        // Only id and project are fetched here; the full bills are loaded below once the ids are
        // known.
        DynamicObjectCollection rows = QueryServiceHelper.query("src_negotiatebill", "id,project", qfilters.toArray());
        if (null == rows || rows.size() == 0) {
            BizLog.log(String.format(ResManager.loadKDString("%1$s：自动开标失败，没有符合要求的项目，查询条件为：%2$s。",
                            "SrcNegAutoOpenService_0", "scm-src-common", new Object[0])
                    , this.getClass(), qfilters.toString()));
            return;
        }
        StringBuilder message = new StringBuilder();
        // The two arrays are parallel: pkIds[i] and projectIds[i] come from the same row, and both
        // hold Long values.
        Object[] pkIds = new Object[rows.size()];
        Object[] projectIds = new Object[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            pkIds[i] = rows.get(i).getLong("id");
            projectIds[i] = rows.get(i).getLong("project");
        }
        // One query covers all projects instead of one per bill; the map is keyed by the project
        // id as a String, so the lookup below must convert the long the same way.
        Map<String, Object> bidChangeObjMap = getBidChangeObjMap(projectIds);

        // The blank object is created only to get the bill's entity type, which load needs in
        // order to return full data packages for the ids.
        DynamicObject negObj = BusinessDataServiceHelper.newDynamicObject("src_negotiatebill");
        DynamicObject[] negObjs = BusinessDataServiceHelper.load(pkIds, negObj.getDynamicObjectType());
        for (DynamicObject negBillObj : negObjs) {
            long projectId = negBillObj.getLong("project.id");
            //如果存在未审核的变更单,直接跳过
            if (null != bidChangeObjMap.get(String.valueOf(projectId))) {
                BizLog.log("###SrcNegAutoOpenService exist unAudit changeBill:" + projectId);
                continue;
            }
            // Returns the literal "succed" when every validator passes or none is registered; any
            // other value is the validator message, which is logged before the bill is skipped.
            String result = SrcNegOpenFacade.negAutoOpenVerify(negBillObj);
            if (!"succed".equals(result)) {
                BizLog.log(String.format(ResManager.loadKDString("%1$s：议价自动开标校验失败，相关信息：%2$s。",
                                "SrcNegAutoOpenService_1", "scm-src-common", new Object[0])
                        , this.getClass(), result));
                continue;
            }
            String lockKey = SrcProjectLockUtil.getBidAutoLockKey(projectId);
            // If another holder has the lock, this bill is skipped for the current run rather than
            // waited on.
            if (!SrcProjectLockUtil.tryLockProject(lockKey)) {
                BizLog.log("###SrcNegAutoOpenService getProjectLock fail:" + lockKey);
                continue;
            }
            try {
                // Each facade call reloads the bill by its key, so later steps read stored data
                // rather than the in-memory negBillObj. The order is open plugins, then project
                // open status, then offline details, then the comparison calculation.
                SrcNegOpenFacade.negOpenHandle(negBillObj);
                SrcBidOpenFacade.setProjectOpenStatus(projectId);
                SrcNegOpenFacade.negDetailsHandle(negBillObj);
                SrcBidOpenFacade.synthCalculate("src_compare", projectId);
            } finally {
                // The unlock is in a finally block, so an exception in the steps above still
                // releases the project.
                SrcProjectLockUtil.unLockProject(lockKey);
            }
        }
        if (message.length() > 0) {
            BizLog.log(String.format(ResManager.loadKDString("%1$s：议价自动开标失败，相关信息：%2$s。",
                            "SrcNegAutoOpenService_2", "scm-src-common", new Object[0])
                    , this.getClass(), message.toString()));
        } else {
            BizLog.log("###SrcNegAutoOpenService end.");
        }
    }

    /**
     * @Description 获取基础qfilter
     */
    private QFilter buildQFilter() {
        // Uses server time from TimeServiceHelper, and a bill qualifies once its deadline is at or
        // before now: a deadline of 10:00 is picked up by any run at 10:00 or later. The other
        // conditions require the audited status plus the fixed isquotebidopen and opentype values.
        Date currentDate = TimeServiceHelper.now();
        QFilter qfilters = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getVal());
        qfilters.and("isquotebidopen", "=", "0");
        qfilters.and("opentype","=","3");
        qfilters.and("deadline","<=",currentDate);
        return qfilters;
    }


    /**
     * @Description 获取项目下未审核的变更单
     */
    private Map<String, Object> getBidChangeObjMap(Object[] pkIds) {
        // When one project has several matching change bills they overwrite each other under the
        // same key; the caller only checks whether a key is present. Matches are limited to
        // template number SYS064 and billstatus B.
        Map<String, Object> bidChangeObjMap = new HashMap<>(8);
        QFilter bidChangeFilter = new QFilter("project", "in", pkIds);
        bidChangeFilter.and("template.number", "=", "SYS064");//变更单模板编码
        bidChangeFilter.and("billstatus", "=", "B");
        DynamicObjectCollection bidChangeCols = QueryServiceHelper.query("src_bidchange", "id,project", bidChangeFilter.toArray());
        for (DynamicObject bidChange : bidChangeCols) {
            bidChangeObjMap.put(String.valueOf(bidChange.getLong("project")), bidChange);
        }
        return bidChangeObjMap;
    }
}
