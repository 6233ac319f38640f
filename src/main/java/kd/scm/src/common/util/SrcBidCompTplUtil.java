/*
 * Reads and updates the flow node rows of a sourcing bill, and filters projects by their flow
 * config and template components. Every flow lookup walks the flat list from getFlowRows. field()
 * turns a field name into its "sub" form on sub rows, so one code path serves main and sub rows
 * alike. getCurrNode finds the row for the bill's own entity, and updateCurrFlowEntryNode,
 * isNeedAudit and updateNextNode all start from that row. Status changes are made in memory only,
 * so the caller must save the bill afterwards.
 */
package kd.scm.src.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.SubEntryType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsFlowConfigUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.enums.SrcBizStatusEnum;

/**
 * 寻源单据流程节点工具类
 * <p>
 * A flow bill holds its nodes in "entrymainflow"; a main row may hold sub-flow rows in
 * "entrysubflow". Sub-flow fields carry the prefix "sub" (biznode / subbiznode, bizobject /
 * subbizobject, flowbizstatus / subflowbizstatus, ...). Business status: A not started,
 * B processing, C handled.
 */
public class SrcBidCompTplUtil {

    /**
     * Component keys counted as tender components: a template holding any one of them counts as
     * having a tender component in getObjsByCreateType.
     */
    private static final List<String> TENDER_COMPS = Arrays.asList("src_tenderinfo", "src_tenderinfo_summary",
            "src_tender_quick", "src_bidopen_tender");

    /**
     * 自动发布的项目：流程配置参数 isautopublish 为是
     */
    public static DynamicObject[] getAutoPublishObjs(DynamicObject[] projects) {
        List<DynamicObject> objs = new ArrayList<>(projects.length);
        for (DynamicObject project : projects) {
            // The flow config id comes from the project's srctype reference. The parameter is read
            // for that config and the project's id, then converted to a boolean.
            long sourceFlowId = SrmCommonUtil.getPkValue(project.getDynamicObject("srctype"));
            if (ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig",
                    sourceFlowId, "isautopublish", false, SrmCommonUtil.getPkValue(project)))) {
                // Only projects whose parameter converts to true are kept, in input order.
                objs.add(project);
            }
        }
        // An empty input, or one with no matches, gives an empty array rather than null.
        return objs.toArray(new DynamicObject[0]);
    }

    /**
     * 只生成报价单：项目模板有采购清单组件，没有投标组件
     */
    public static DynamicObject[] getOnlyCreateQuoObjs(DynamicObject[] objs) {
        return getObjsByCreateType(objs, true, false);
    }

    /**
     * 只生成投标单：项目模板有投标组件，没有采购清单组件
     */
    public static DynamicObject[] getOnlyCreateTenderObjs(DynamicObject[] objs) {
        return getObjsByCreateType(objs, false, true);
    }

    /**
     * 同时生成投标单和报价单
     */
    public static DynamicObject[] getAllCreateObjs(DynamicObject[] objs) {
        return getObjsByCreateType(objs, true, true);
    }

    /**
     * The objects share their id with the project (and its purchase list); the project's template
     * components decide what is created.
     */
    private static DynamicObject[] getObjsByCreateType(DynamicObject[] objs, boolean isQuote, boolean isTender) {
        List<DynamicObject> result = new ArrayList<>(objs.length);
        for (DynamicObject obj : objs) {
            // Null entries are skipped, so they never reach the result.
            if (null == obj) {
                continue;
            }
            // The object is looked up as a project by its own id. If no project has that id, the
            // object's own template entries decide the result instead.
            DynamicObject project = BusinessDataServiceHelper.loadSingle(obj.getPkValue(), "src_project");
            List<String> compKeys = TemplateUtil.getAllCompKeyListByTplEntry(null == project ? obj : project);
            // Collections.disjoint is false as soon as one key is shared, so a single
            // purchase-list component is enough.
            boolean hasQuote = !Collections.disjoint(compKeys, TemplateUtil.getPurListCompKeySet());
            boolean hasTender = !Collections.disjoint(compKeys, TENDER_COMPS);
            // Both flags must match exactly, so the three public filters never select the same
            // object. An object with neither component passes none of them. Example: keys holding
            // a purchase-list key and "src_tenderinfo" give true/true, which only getAllCreateObjs
            // accepts.
            if (hasQuote == isQuote && hasTender == isTender) {
                result.add(obj);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    /**
     * 获取单据实体对应的流程节点行（主流程或子流程），没有时返回null
     *
     * @param isMainFlow true: only main-flow rows are searched
     */
    public static DynamicObject getCurrNode(DynamicObject billObj, String entityName, boolean isMainFlow) {
        // Rows are scanned in getFlowRows order and the first match is returned. If a main row and
        // a sub row name the same entity, the earlier one wins. entityName must not be null,
        // because equals is called on it.
        for (DynamicObject row : getFlowRows(billObj)) {
            if (isMainFlow && isSubRow(row)) {
                continue;
            }
            // getBizObject returns "" when the field is empty, so such a row can only match an
            // empty entityName.
            if (entityName.equals(getBizObject(row))) {
                return row;
            }
        }
        return null;
    }

    /**
     * 获取进行中的节点行；主流程行进行中时优先取其进行中的子流程行
     */
    public static DynamicObject getProcessingNode(DynamicObject billObj) {
        DynamicObject processingRow = null;
        for (DynamicObject row : getFlowRows(billObj)) {
            if (!SrcBizStatusEnum.PROCESSING.getVal().equals(row.getString(field(row, "flowbizstatus")))) {
                continue;
            }
            if (isSubRow(row)) {
                // Any processing sub row returns at once, even one that appears after a processing
                // main row.
                return row;
            }
            // Only the first processing main row is kept as the fallback. Example: rows M1
            // (processing), M2, S2 (processing) return S2; rows M1 and M2 both processing, with no
            // sub rows, return M1.
            if (null == processingRow) {
                processingRow = row;
            }
        }
        return processingRow;
    }

    /**
     * 已处理或处理中的节点单据实体
     */
    public static List<String> getProcessingOrHandledBizObjs(DynamicObject billObj) {
        List<String> entityNames = new ArrayList<>();
        for (DynamicObject row : getFlowRows(billObj)) {
            String status = row.getString(field(row, "flowbizstatus"));
            String entityName = getBizObject(row);
            // Only processing or handled rows count. An entity is listed once, at its first
            // position. A row with an empty bill entity adds "".
            if ((SrcBizStatusEnum.PROCESSING.getVal().equals(status) || SrcBizStatusEnum.HANDLED.getVal().equals(status))
                    && !entityNames.contains(entityName)) {
                entityNames.add(entityName);
            }
        }
        return entityNames;
    }

    /**
     * 需特殊处理的扩展对象：单据的 entryentity 有多行，分录ID不能用单据ID回填
     */
    public static Map<String, String> getSpecialHandleExtObjs() {
        Map<String, String> extObjMap = new HashMap<>(8);
        // getAllExtObjs builds a fresh ArrayList, so appending the node entities to it leaves no
        // shared list changed. An entity found in both lists is just checked twice, and the put is
        // idempotent.
        List<String> extObjs = SrcProjectUtil.getAllExtObjs();
        extObjs.addAll(SrcProjectUtil.getAllExtNode());
        for (String extObj : extObjs) {
            // Loads every bill of the entity, with only its id and entry ids, because the filter
            // is null.
            for (DynamicObject obj : BusinessDataServiceHelper.load(extObj, "id,entryentity.id", null)) {
                // The first bill with more than one entry row is enough to mark the entity.
                // Entities whose bills all have zero or one row are left out of the map.
                if (obj.getDynamicObjectCollection("entryentity").size() > 1) {
                    extObjMap.put(extObj, "entryentity");
                    break;
                }
            }
        }
        return extObjMap;
    }

    /**
     * 流程中是否有该单据节点
     */
    public static boolean hasNode(DynamicObject billObj, String entityName) {
        return null != getCurrNode(billObj, entityName, false);
    }

    /**
     * 按操作更新单据自身节点行的单据状态和业务状态（只改内存，调用方保存）
     */
    public static void updateCurrFlowEntryNode(DynamicObject billObj, String operateKey) {
        // The row is found by the bill's own entity name, searching sub rows too. With no such row
        // the method does nothing.
        DynamicObject row = getCurrNode(billObj, billObj.getDataEntityType().getName(), false);
        if (null == row) {
            return;
        }
        // A null operateKey throws NullPointerException, since Java switches on a String's hash.
        // Submit changes only the bill status. Audit also marks the node handled. Unsubmit and
        // unaudit reopen it as processing. Any other key changes nothing.
        switch (operateKey) {
            case "submit":
                row.set(field(row, "flowbillstatus"), BillStatusEnum.SUBMIT.getVal());
                break;
            case "audit":
                row.set(field(row, "flowbillstatus"), BillStatusEnum.AUDIT.getVal());
                row.set(field(row, "flowbizstatus"), SrcBizStatusEnum.HANDLED.getVal());
                break;
            case "unsubmit":
            case "unaudit":
                row.set(field(row, "flowbillstatus"), BillStatusEnum.SAVE.getVal());
                row.set(field(row, "flowbizstatus"), SrcBizStatusEnum.PROCESSING.getVal());
                break;
            default:
                break;
        }
    }

    /**
     * 单据自身节点是否启用审核（isaudit / subisaudit）
     */
    public static boolean isNeedAudit(DynamicObject billObj) {
        DynamicObject row = getCurrNode(billObj, billObj.getDataEntityType().getName(), false);
        // Returns false when the bill has no node row of its own.
        return null != row && row.getBoolean(field(row, "isaudit"));
    }

    /**
     * 把单据自身节点的下一节点置为给定的业务状态
     */
    public static void updateNextNode(DynamicObject billObj, String bizStatus) {
        List<DynamicObject> flowRows = getFlowRows(billObj);
        DynamicObject row = getCurrNode(billObj, billObj.getDataEntityType().getName(), false);
        // The next row is taken from the flat list, so it may be a sub row of the current main
        // row. Example: with rows [M1, S1a, M2] and the current row M1, S1a gets the status.
        int index = flowRows.indexOf(row);
        // No own row (index -1), or being the last row, leaves every row unchanged.
        if (index < 0 || index + 1 >= flowRows.size()) {
            return;
        }
        DynamicObject nextRow = flowRows.get(index + 1);
        nextRow.set(field(nextRow, "flowbizstatus"), bizStatus);
    }

    /**
     * 当前节点取进行中的节点
     */
    public static void updateCurrentNode(DynamicObject billObj) {
        DynamicObject row = getProcessingNode(billObj);
        if (null == row) {
            return;
        }
        // On a sub row this reads subbiznode. With no processing row, currentnode and
        // currentnodename keep their old values.
        DynamicObject node = row.getDynamicObject(field(row, "biznode"));
        billObj.set("currentnode", node);
        // A row with no business node clears both fields.
        billObj.set("currentnodename", null == node ? null : node.getString("name"));
    }

    /**
     * 流程行：每个主流程行后跟其子流程行；节点单据没有流程行时取同ID项目的流程
     */
    static List<DynamicObject> getFlowRows(DynamicObject billObj) {
        // Package-private, because SrcProjectUtil walks the same flat list when it builds and
        // reads project flows.
        return PdsFlowConfigUtils.getPlainNode(billObj);
    }

    /**
     * 节点行的单据实体：bizobject 或 subbizobject，为引用时取其编码
     */
    static String getBizObject(DynamicObject row) {
        Object bizObject = row.get(field(row, "bizobject"));
        // A reference yields its number, and any other value its string form. The result is never
        // null, which callers rely on when they call isEmpty and equals.
        if (bizObject instanceof DynamicObject) {
            return ((DynamicObject) bizObject).getString("number");
        }
        return null == bizObject ? "" : bizObject.toString();
    }

    /**
     * Example: "flowbizstatus" becomes "subflowbizstatus" on a sub row and stays unchanged on a
     * main row.
     */
    static String field(DynamicObject row, String name) {
        return isSubRow(row) ? "sub" + name : name;
    }

    private static boolean isSubRow(DynamicObject row) {
        // A row counts as a sub row only when its entry type is SubEntryType. No field is checked.
        return row.getDynamicObjectType() instanceof SubEntryType;
    }
}
