/*
 * Runs two steps in order on the current turn of the project. First it audits every quote bill not
 * yet audited, marking its business status processed and stamping the current user and time. Then
 * it moves quoted purchase-list rows of this negotiation's suppliers, excluding the negotiation's
 * own entries, to opened. Each step loads editable objects, sets fields in memory and saves them
 * in one batch.
 */
package kd.scm.src.common.negopen.openhandle;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.negopen.ISrcNegOpenHandler;
import kd.scm.src.common.negopen.SrcNegOpenContext;

/**
 * description: 将报价单状态更新为已审核 ,将本轮已报价且不在本次谈判中的标腾状态更新为已开标
 */
public class SrcQuoteBillStatusHandler implements ISrcNegOpenHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcNegOpenContext context) {
        updateQuoteBillStatus(context);
        updateQuoteEntryStatus(context);
    }

    /**
     * 更新本轮报价单状态为已审核
     */
    protected void updateQuoteBillStatus(SrcNegOpenContext context) {
        QFilter quoteFilter = new QFilter("project", "=", context.getProjectId());
        quoteFilter.and("turns", "=", context.getTurns());
        // Skipping bills that are already audited keeps their earlier auditor and audit date from
        // being overwritten.
        quoteFilter.and("billstatus", "!=", BillStatusEnum.AUDIT.getVal());
        DynamicObject[] billObjs = BusinessDataServiceHelper.load("tnd_quotebill", "billstatus,bizstatus,auditor,auditdate", quoteFilter.toArray());
        if (null == billObjs || billObjs.length == 0) {
            return;
        }
        for (DynamicObject billObj : billObjs) {
            billObj.set("billstatus", BillStatusEnum.AUDIT.getVal());
            billObj.set("bizstatus", ProcessStatusEnums.PROCESSED.getValue());
            // The auditor is the user of the current request, and the audit date is the server
            // time at this call.
            billObj.set("auditor", RequestContext.get().getCurrUserId());
            billObj.set("auditdate", TimeServiceHelper.now());
        }
        PdsCommonUtils.saveDynamicObjects(billObjs);
    }

    /**
     * 将本轮已报价且不在本次谈判中的标腾状态更新为已开标
     */
    protected void updateQuoteEntryStatus(SrcNegOpenContext context) {

        QFilter quoteFilter = new QFilter("project", "=", context.getProjectId());
        quoteFilter.and("turns", "=", context.getTurns());
        quoteFilter.and("entrystatus", "=", ProjectStatusEnums.QUOTED.getValue());
        quoteFilter.and("supplier", "in", context.getSupplierIds());
        // The negotiation's own entry ids are left out, so only rows outside this negotiation
        // change status.
        quoteFilter.and("id", "not in", context.getNegEntryIds());
        DynamicObject[] purlistRows = BusinessDataServiceHelper.load("src_purlistf7", "entrystatus", quoteFilter.toArray());
        // The save is skipped when no row matched.
        if (purlistRows != null && purlistRows.length > 0) {
            for (DynamicObject purlistRow : purlistRows) {
                purlistRow.set("entrystatus", ProjectStatusEnums.OPENED.getValue());
            }
            PdsCommonUtils.saveDynamicObjects(purlistRows);
        }
    }
}
