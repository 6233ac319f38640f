/*
 * Runs when a bid finishes. It loads the project's quote bills for the current turns that are not
 * yet audited and marks each one as finished and audited, with the current time as its bill date.
 * The changed objects are handed to SrcVieFacade.setFinishData under the key quoteid instead of
 * being saved here. It then updates the quote-bill node of the sourcing plan, using the first
 * loaded quote as the reference bill. When no unaudited quote exists, nothing changes and the plan
 * is left alone.
 */
package kd.scm.src.common.vie;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.util.PdsSourcePlanUtils;
import kd.scm.pds.common.vie.PdsVieContext;

/**
 * 供应商报价，竞标单的结束处理，竞标结束时，未确认的报价单由系统自动确认通过
 */
public class SrcVieFinishQuoteBill implements ISrcVieFinish {

    private static final long serialVersionUID = 1L;

    /**
     * 1 未确认的报价单自动确认 2 变更数据处理 3 更新计划
     */
    @Override
    public void process(PdsVieContext context) {

        // 未确认的报价单由系统自动确认通过
        QFilter qfilter = new QFilter("project", "=", context.getProjectId())
                .and("turns", "=", context.getTurns())
                .and("billstatus", "!=", BillStatusEnum.AUDIT.getVal());

        // createtime is loaded only because updateSourcePlan reads it from the first quote as the
        // plan's actual start time.
        String fields = "billstatus,bizstatus,isfinish,opentype,billdate,createtime";
        DynamicObject[] quoteObjs = BusinessDataServiceHelper.load("tnd_quotebill", fields, qfilter.toArray());
        // Returning here also skips the plan update, so the plan is only touched when at least one
        // quote was auto-confirmed.
        if (quoteObjs == null || quoteObjs.length == 0) {
            return;
        }

        for (DynamicObject quoteObj : quoteObjs) {
            quoteObj.set("opentype", "9");
            quoteObj.set("isfinish", "1");
            // billstatus and bizstatus both get the audit value, so these quotes no longer match
            // the billstatus filter above on a later run.
            quoteObj.set("billstatus", BillStatusEnum.AUDIT.getVal());
            quoteObj.set("bizstatus", BillStatusEnum.AUDIT.getVal());
            quoteObj.set("billdate", TimeServiceHelper.now());
        }
        // 变更数据处理
        SrcVieFacade.setFinishData(context, "quoteid", quoteObjs);

        // 根据竞标结束时间，更新计划
        updateSourcePlan(context, quoteObjs[0]);
    }

    /**
     * 准备过程更新计划
     *
     * @param context
     * @param quoteObj
     */
    public void updateSourcePlan(PdsVieContext context, DynamicObject quoteObj) {
        long projectId = context.getProjectId();

        // 实际开始时间取报价单的创建时间，实际完成时间取当前时间
        Date beginDate = quoteObj.getDate("createtime");
        // The actual finish time is taken fresh here, not copied from the billdate set in the loop
        // above.
        Date endDate = TimeServiceHelper.now();
        // Links the plan node to the reference quote by passing its primary key and entity name;
        // with several quotes, only quoteObjs[0] is recorded.
        PdsSourcePlanUtils.updatePlan(projectId, PdsBizNodeEnums.QUOTEBILL.getId(), beginDate, endDate, true,
                SrmCommonUtil.getPkValue(quoteObj), quoteObj.getDataEntityType().getName(), null);
    }

}
