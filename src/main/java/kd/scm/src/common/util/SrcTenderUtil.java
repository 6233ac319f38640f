/*
 * Creates and saves tender bills (tnd_tenderbill), one per supplier group. Groups come either from
 * supplier rows the caller selected (getSupGroupSetByData) or from the project's invited
 * suppliers. Invited suppliers are read from src_supplierinvite with their packages when
 * managetype is not "3", or from the src_itemsupplier component with purchase-list row ids when it
 * is "3". Each path yields an insertion-ordered map of group keys to id lists. createTenderBills
 * then resolves each key back to its purchase list and supplier, fills one bill per group and
 * saves all bills in a single call. When change bills are passed, suppliers that already hold a
 * bill of the checked entity for the project are left out of the groups.
 */
package kd.scm.src.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.SrcDateUtils;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 投标单工具类
 * <p>
 * Supplier groups are keyed "billId_supplierId", the bill being the purchase list (same id as the
 * project); the values are the group's package ids (or purchase-list row ids for manage type "3").
 */
public class SrcTenderUtil {

    /**
     * 按所选供应商行分组：供应商行的 billid 为空或等于采购清单ID时归入该采购清单
     */
    public static Map<String, List<String>> getSupGroupSetByData(DynamicObject[] purListObjs, List<DynamicObject> supRows) {
        // A LinkedHashMap keeps groups, and so the bills made from them, in the order of purchase
        // lists and then supplier rows.
        Map<String, List<String>> groups = new LinkedHashMap<>(8);
        for (DynamicObject purListObj : purListObjs) {
            long billId = SrmCommonUtil.getPkValue(purListObj);
            for (DynamicObject supRow : supRows) {
                long rowBillId = DynamicObject.toLong(supRow.get("billid"));
                // A row with billid 0 joins every purchase list passed in; for example, with lists
                // 1 and 2 and such a row for supplier 501 on package 101, both "1_501" and "2_501"
                // receive "101".
                if (rowBillId == 0 || rowBillId == billId) {
                    addGroup(groups, billId, DynamicObject.toLong(supRow.get("supplier")),
                            DynamicObject.toLong(supRow.get("package")));
                }
            }
        }
        return groups;
    }

    /**
     * 按标段分组项目的邀请供应商（管理方式不是按标的）；有变更单时已有报价单的供应商不再分组
     */
    public static Map<String, List<String>> getSupGroupSet(DynamicObject[] objs, DynamicObject[] bidChangeObjs) {
        // Groups only projects whose managetype is not "3", and excludes suppliers that already
        // have a quote bill.
        return getSupGroupSet(objs, bidChangeObjs, false, "tnd_quotebill");
    }

    /**
     * 按标的分组条目邀请供应商（管理方式为按标的），值为采购清单行ID
     */
    public static Map<String, List<String>> getSupMatGroupSet(DynamicObject[] objs, DynamicObject[] bidChangeObjs) {
        return getSupGroupSet(objs, bidChangeObjs, true, "tnd_quotebill");
    }

    /**
     * isByItem picks which projects take part and where suppliers come from; billEntity names the
     * bill type whose existing suppliers are excluded when change bills are present.
     */
    private static Map<String, List<String>> getSupGroupSet(DynamicObject[] objs, DynamicObject[] bidChangeObjs,
            boolean isByItem, String billEntity) {
        Map<String, List<String>> groups = new LinkedHashMap<>(8);
        Map<Long, String> manageTypeMap = getManageTypeMap(objs);
        for (DynamicObject obj : objs) {
            long billId = SrmCommonUtil.getPkValue(obj);
            // A project is kept only when its by-item status matches: for example, isByItem true
            // with managetype "2" gives true != false and skips it. A missing managetype counts as
            // not "3".
            if (isByItem != "3".equals(manageTypeMap.get(billId))) {
                continue;
            }
            Set<Long> billSupplierIds = new HashSet<>();
            // The exclusion set stays empty without change bills, so every invited supplier is
            // grouped.
            if (null != bidChangeObjs && bidChangeObjs.length > 0) {
                QFilter billFilter = new QFilter("project", "=", billId);
                for (DynamicObject bill : QueryServiceHelper.query(billEntity, "supplier", billFilter.toArray())) {
                    billSupplierIds.add(bill.getLong("supplier"));
                }
            }
            if (isByItem) {
                DynamicObject itemSupObj = TemplateUtil.getComponentData(String.valueOf(billId), "src_itemsupplier");
                // A by-item project without item-supplier component data gets no groups.
                if (null == itemSupObj) {
                    continue;
                }
                for (DynamicObject row : itemSupObj.getDynamicObjectCollection("entryentity")) {
                    // The supplier field holds several suppliers, and each one is grouped with the
                    // row's purchase-list row id.
                    for (Long supplierId : MultiBasedataUtils.getBasedataIdSet(row, "supplier")) {
                        if (!billSupplierIds.contains(supplierId)) {
                            addGroup(groups, billId, supplierId, row.getLong("purlist.id"));
                        }
                    }
                }
            } else {
                QFilter inviteFilter = new QFilter("billid", "=", billId);
                for (DynamicObject row : QueryServiceHelper.query("src_supplierinvite", "supplier,package", inviteFilter.toArray())) {
                    if (!billSupplierIds.contains(row.getLong("supplier"))) {
                        addGroup(groups, billId, row.getLong("supplier"), row.getLong("package"));
                    }
                }
            }
        }
        return groups;
    }

    private static void addGroup(Map<String, List<String>> groups, long billId, long supplierId, long id) {
        // Supplier id 0 never forms a group.
        if (supplierId == 0) {
            return;
        }
        // The group is created before the id check, so a supplier whose id is 0 or already listed
        // still has a group, possibly with an empty list.
        List<String> ids = groups.computeIfAbsent(billId + "_" + supplierId, key -> new ArrayList<>());
        // Ids are kept as strings and added once each.
        if (id > 0 && !ids.contains(String.valueOf(id))) {
            ids.add(String.valueOf(id));
        }
    }

    private static Map<Long, String> getManageTypeMap(DynamicObject[] objs) {
        Map<Long, String> manageTypeMap = new HashMap<>(objs.length);
        for (DynamicObject obj : objs) {
            // Values from the passed objects are the fallback; a stored purchase list with the
            // same id then overwrites its entry with the stored managetype.
            manageTypeMap.put(SrmCommonUtil.getPkValue(obj), obj.getString("managetype"));
        }
        QFilter filter = new QFilter("id", "in", manageTypeMap.keySet());
        for (DynamicObject purList : QueryServiceHelper.query("src_purlist", "id,managetype", filter.toArray())) {
            manageTypeMap.put(purList.getLong("id"), purList.getString("managetype"));
        }
        return manageTypeMap;
    }

    /**
     * 按所选供应商生成投标单
     *
     * @param isOnlyTender true when no quote bill is created, so the tender bill also takes the quote
     */
    public static void createTenderBill(DynamicObject[] objs, List<DynamicObject> supRows, boolean isOnlyTender) {
        // The purchase lists are reloaded so the org, managetype and stop-bid date used below come
        // from stored data.
        DynamicObject[] purListObjs = loadPurLists(objs);
        createTenderBills(purListObjs, getSupGroupSetByData(purListObjs, supRows), isOnlyTender, null);
    }

    /**
     * 按项目的邀请供应商生成投标单；变更单补充供应商时已有投标单的供应商不再生成
     */
    public static void createTenderBill(DynamicObject[] objs, boolean isOnlyTender, DynamicObject[] bidChangeObjs) {
        // A project is grouped by exactly one of the two calls, depending on whether its
        // managetype is "3", so putAll merges disjoint key sets.
        Map<String, List<String>> groups = getSupGroupSet(objs, bidChangeObjs, false, "tnd_tenderbill");
        groups.putAll(getSupGroupSet(objs, bidChangeObjs, true, "tnd_tenderbill"));
        createTenderBills(loadPurLists(objs), groups, isOnlyTender, bidChangeObjs);
    }

    private static DynamicObject[] loadPurLists(DynamicObject[] objs) {
        List<Object> ids = new ArrayList<>(objs.length);
        for (DynamicObject obj : objs) {
            ids.add(obj.getPkValue());
        }
        // Objects without a stored purchase list are absent from the result, and their groups are
        // skipped when bills are built.
        return BusinessDataServiceHelper.load("src_purlist", "id,org,managetype,stopbiddate",
                new QFilter("id", "in", ids).toArray());
    }

    private static void createTenderBills(DynamicObject[] purListObjs, Map<String, List<String>> groups,
            boolean isOnlyTender, DynamicObject[] bidChangeObjs) {
        Map<Long, DynamicObject> purListMap = new HashMap<>(purListObjs.length);
        for (DynamicObject purListObj : purListObjs) {
            purListMap.put(SrmCommonUtil.getPkValue(purListObj), purListObj);
        }
        List<DynamicObject> tenderBills = new ArrayList<>(groups.size());
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            // Keys are "billId_supplierId" built from two longs, so splitting on "_" gives exactly
            // those two numbers.
            String[] keys = group.getKey().split("_");
            long billId = Long.parseLong(keys[0]);
            long supplierId = Long.parseLong(keys[1]);
            DynamicObject purListObj = purListMap.get(billId);
            if (null == purListObj) {
                continue;
            }
            // The supplier type is stored on the bill and is also used as the entity name from
            // which the supplier is loaded.
            String supType = SupplierUtil.getSupType(purListObj);
            DynamicObject tenderBill = BusinessDataServiceHelper.newDynamicObject("tnd_tenderbill");
            // The bill number is taken from the coding rule for tnd_tenderbill before any other
            // field is filled.
            tenderBill.set("billno", CodeRuleServiceHelper.getNumber("tnd_tenderbill", tenderBill, null));
            // The project is loaded with the purchase list's id, which relies on the two sharing
            // an id.
            tenderBill.set("project", BusinessDataServiceHelper.loadSingle(billId, "src_project"));
            if (null != purListObj.get("org")) {
                tenderBill.set("org", purListObj.get("org"));
            }
            tenderBill.set("suppliertype", supType);
            tenderBill.set("supplier", BusinessDataServiceHelper.loadSingle(supplierId, supType));
            // With no stop-bid date, the deadline is the maximum date from SrcDateUtils.
            tenderBill.set("deadline", null == purListObj.getDate("stopbiddate") ? SrcDateUtils.getMaxDate()
                    : purListObj.getDate("stopbiddate"));
            tenderBill.set("billdate", TimeServiceHelper.now());
            tenderBill.set("createtime", TimeServiceHelper.now());
            tenderBill.set("creator", RequestContext.get().getCurrUserId());
            tenderBill.set("billstatus", BillStatusEnum.SAVE.getVal());
            tenderBill.set("bizstatus", ProcessStatusEnums.PROCESSING.getValue());
            tenderBill.set("isquote", isOnlyTender);
            if (null != bidChangeObjs && bidChangeObjs.length > 0) {
                // Only the first change bill's remark is copied.
                tenderBill.set("remark", bidChangeObjs[0].getString("remark"));
            }
            // For managetype "3" the group's values are purchase-list row ids, not packages, so no
            // package entry rows are added.
            if (!"3".equals(purListObj.getString("managetype"))) {
                for (String packageId : group.getValue()) {
                    tenderBill.getDynamicObjectCollection("entryentity").addNew()
                            .set("package", BusinessDataServiceHelper.loadSingle(Long.valueOf(packageId), "src_packagef7"));
                }
            }
            // Agent flags and the supplier user are set last, from the project and supplier ids of
            // this group.
            SupplierUtil.setIsPurAgent(tenderBill, billId, supplierId);
            SupplierUtil.setSupplierUser(tenderBill, billId, supplierId);
            tenderBills.add(tenderBill);
        }
        // All bills are saved together; with no groups, an empty array is passed.
        SaveServiceHelper.save(tenderBills.toArray(new DynamicObject[0]));
    }
}
