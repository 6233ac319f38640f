/*
 * Closes the supplier and purchase-list rows that this negotiation replaces in earlier turns of
 * the same project. process hands off to closeOtherPurlists, which loads candidate rows with
 * getOtherPurlists. For each "supplierId_purlistId" key that SrcNegBillInfoPrepare put in the
 * context, it sets the matching rows to closed. All changed rows are saved in one batch. It needs
 * the context's supplier, purlist, pair and entry-id sets to be filled first.
 */
package kd.scm.src.common.negopen.openhandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.negopen.ISrcNegOpenHandler;
import kd.scm.src.common.negopen.SrcNegOpenContext;

/**
 * description: 更新除本次谈判之外的标腾数据为“已关闭”
 */
public class SrcOtherPurlistHandler implements ISrcNegOpenHandler {


    private static final long serialVersionUID = 1L;

    @Override
    public void process(SrcNegOpenContext context) {
        closeOtherPurlists(context);
    }

    /**
     * 更新除本次谈判之外的标腾数据为“已关闭”
     */
    protected void closeOtherPurlists(SrcNegOpenContext context) {

        List<DynamicObject> rows = getOtherPurlists(context);
        // With no candidate rows, the method returns before the quote query runs and before any
        // save happens.
        if (null == rows || rows.size() == 0) {
            return;
        }
        Set<String> quoteSupplier_purlist = getQuoteSupplier_purlist(context);
        List<DynamicObject> otherPurlistList = new ArrayList<>();
        for (String supplier_purlist : context.getSupplier_purlistSet()) {
            // Offline negotiations close every pair. Online ones close a pair only if it has a
            // quoted row in the current turn outside this negotiation's own entries.
            if (!context.isOffline() && !quoteSupplier_purlist.contains(supplier_purlist)) {
                continue;
            }
            // The key is supplier id, underscore, purlist id, so "101_202" gives supplier 101 and
            // purlist 202.
            String[] splits = supplier_purlist.split("\\_");
            long supplierId = Long.parseLong(splits[0]);
            long purlistId = Long.parseLong(splits[1]);
            // The query matched suppliers and purlists in two separate "in" lists, so a row could
            // join a supplier from one pair with a purlist from another. This filter keeps only
            // rows matching the exact pair.
            List<DynamicObject> otherPurlistRows = rows.stream().filter(e -> e.getLong("supplier.id") == supplierId && e.getLong("purlist.id") == purlistId).collect(Collectors.toList());
            if (otherPurlistRows != null && otherPurlistRows.size() > 0) {
                for (DynamicObject otherPurlistRow : otherPurlistRows) {
                    otherPurlistRow.set("entrystatus", ProjectStatusEnums.CLOSED.getValue());
                    otherPurlistList.add(otherPurlistRow);
                }
            }
        }
        // The save runs even when nothing matched, with an empty list.
        PdsCommonUtils.saveDynamicObjects(otherPurlistList);
    }

    /**
     * Loads editable rows of the project in other turns that are still opened, whose supplier and
     * purlist appear in this negotiation, excluding the negotiation's own entry ids.
     */
    protected List<DynamicObject> getOtherPurlists(SrcNegOpenContext context) {
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        qfilter.and("turns", "!=", context.getTurns());
        qfilter.and("entrystatus", "=", ProjectStatusEnums.OPENED.getValue());
        qfilter.and("supplier", "in", context.getSupplierIds());
        qfilter.and("purlist", "in", context.getPurlistIds());
        qfilter.and("id", "not in", context.getNegEntryIds());
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_purlistf7", "suppliertype,supplier,purlist,entrystatus", qfilter.toArray());
        return Arrays.asList(rows);
    }

    /**
     * Builds keys in the same "supplier_purlist" format as the context set, so contains() can
     * compare them. The data is read-only and covers rows quoted in the current turn outside this
     * negotiation.
     */
    private Set<String> getQuoteSupplier_purlist(SrcNegOpenContext context) {
        QFilter qfilter = new QFilter("project", "=", context.getProjectId());
        qfilter.and("turns", "=", context.getTurns());
        qfilter.and("entrystatus", "=", ProjectStatusEnums.QUOTED.getValue());
        qfilter.and("id", "not in", context.getNegEntryIds());
        DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", "suppliertype,supplier.id,purlist.id", qfilter.toArray());
        return rows.stream().map(e -> e.getString("supplier.id") + '_' + e.getString("purlist.id")).collect(Collectors.toSet());
    }
}
