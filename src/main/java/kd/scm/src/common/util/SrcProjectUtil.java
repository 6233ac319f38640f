/*
 * Sets up a sourcing project from its flow config and keeps the project's node bills and extension
 * bills in line with its flow rows. createEntryData rebuilds the project's flow entries from the
 * config and opens the first node. createExtObj saves any missing node and extension bills under
 * the project's id. initAllExtObjs then fills those bills from the project head and node
 * templates. It touches only bills that already exist, so it has effect only once they have been
 * saved. createNewBillId creates, optionally initializes, and saves a new project. The remaining
 * methods scan every flow config, or the project's flow rows, to list entities and handled nodes.
 */
package kd.scm.src.common.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.enums.SrcBizStatusEnum;

/**
 * 寻源项目工具类
 * <p>
 * The flow config (pds_flowconfig, the project's "srctype") lists its nodes in "entrynode" with
 * the main-flow fields of the project (biznode, bizobject, extobject, template, comptemplate,
 * nodename, isaudit, ...); a node row may hold sub-flow rows in "entrysubflow" with the "sub"
 * fields. Node bills (bizobject) and extension bills (extobject) share the project's id.
 */
public class SrcProjectUtil {

    /**
     * 从流程配置生成项目的流程节点分录：第一个节点进行中，其余未开始
     */
    public static void createEntryData(DynamicObject projectObj) {
        // The config is found by the id of the project's srctype. A null reference gives id 0.
        DynamicObject flowObj = BusinessDataServiceHelper.loadSingle(
                SrmCommonUtil.getPkValue(projectObj.getDynamicObject("srctype")), "pds_flowconfig");
        DynamicObjectCollection mainRows = projectObj.getDynamicObjectCollection("entrymainflow");
        // Entries are cleared first, so a second call rebuilds them. A missing config leaves the
        // project with no flow rows.
        mainRows.clear();
        if (null == flowObj) {
            return;
        }
        for (DynamicObject nodeRow : flowObj.getDynamicObjectCollection("entrynode")) {
            DynamicObject mainRow = mainRows.addNew();
            copyNodeRow(nodeRow, mainRow);
            Object subNodeRows = nodeRow.get("entrysubflow");
            // entrysubflow is checked with instanceof, so a config row without sub rows adds none.
            if (subNodeRows instanceof DynamicObjectCollection && !((DynamicObjectCollection) subNodeRows).isEmpty()) {
                DynamicObjectCollection subRows = mainRow.getDynamicObjectCollection("entrysubflow");
                for (DynamicObject subNodeRow : (DynamicObjectCollection) subNodeRows) {
                    copyNodeRow(subNodeRow, subRows.addNew());
                }
            }
        }
        for (DynamicObject row : SrcBidCompTplUtil.getFlowRows(projectObj)) {
            // Identity with the first main row decides the status. Example: nodes [N1 with sub S1,
            // N2] make N1 processing, and S1 and N2 not started. Every row gets the saved bill
            // status.
            boolean isFirst = row == mainRows.get(0);
            row.set(SrcBidCompTplUtil.field(row, "flowbizstatus"),
                    isFirst ? SrcBizStatusEnum.PROCESSING.getVal() : SrcBizStatusEnum.NOTSTART.getVal());
            row.set(SrcBidCompTplUtil.field(row, "flowbillstatus"), BillStatusEnum.SAVE.getVal());
        }
    }

    /**
     * Copies the node's fields; a row without bizobject takes the one of its business node.
     */
    private static void copyNodeRow(DynamicObject nodeRow, DynamicObject flowRow) {
        for (Map.Entry<String, Object> field : nodeRow.values().entrySet()) {
            // id is skipped so each flow row keeps its own key. Collections are skipped so sub
            // rows are copied only through the loop in createEntryData.
            if (!"id".equals(field.getKey()) && !(field.getValue() instanceof DynamicObjectCollection)) {
                flowRow.set(field.getKey(), field.getValue());
            }
        }
        // The prefix follows the target row's type. A sub row reads subbiznode.bizobject.number
        // and writes subbizobject.
        String bizObjectKey = SrcBidCompTplUtil.field(flowRow, "bizobject");
        String bizObject = SrcBidCompTplUtil.getBizObject(flowRow);
        // Only an empty bill entity is filled in, so a value set on the node row is kept.
        if (bizObject.isEmpty()) {
            flowRow.set(bizObjectKey, flowRow.getString(SrcBidCompTplUtil.field(flowRow, "biznode") + ".bizobject.number"));
        }
    }

    /**
     * 根据流程节点创建项目的节点单据和扩展单据（与项目同ID），已存在的不再创建
     */
    public static void createExtObj(DynamicObject projectObj) {
        List<DynamicObject> objs = new ArrayList<>();
        for (String entityName : getProjectExtEntities(projectObj)) {
            // A bill that already exists under the project's id is skipped, so calling again
            // creates nothing twice.
            if (QueryServiceHelper.exists(entityName, projectObj.getPkValue())) {
                continue;
            }
            DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entityName);
            // The bill takes the project's own id, which is how later steps load it by
            // projectObj.getPkValue().
            obj.set("id", projectObj.getPkValue());
            obj.set("billstatus", BillStatusEnum.SAVE.getVal());
            obj.set("bizstatus", SrcBizStatusEnum.NOTSTART.getVal());
            objs.add(obj);
        }
        // All new bills are saved in one batch. When all of them exist, an empty array is passed.
        SaveServiceHelper.save(objs.toArray(new DynamicObject[0]));
    }

    /**
     * 初始化节点单据和扩展单据：补齐项目单头上的值，节点单据取节点的模板并生成组件分录
     */
    public static void initAllExtObjs(DynamicObject projectObj) {
        List<DynamicObject> objs = new ArrayList<>();
        for (DynamicObject row : SrcBidCompTplUtil.getFlowRows(projectObj)) {
            String bizObject = SrcBidCompTplUtil.getBizObject(row);
            String extObject = row.getString(SrcBidCompTplUtil.field(row, "extobject"));
            for (String entityName : new String[] {bizObject, extObject}) {
                // Empty names are skipped, as is the project's own entity, so the project never
                // loads itself.
                if (entityName.isEmpty() || entityName.equals(projectObj.getDataEntityType().getName())) {
                    continue;
                }
                // Bills not yet created return null and are skipped.
                DynamicObject obj = BusinessDataServiceHelper.loadSingle(projectObj.getPkValue(), entityName);
                if (null == obj) {
                    continue;
                }
                copyHeadValues(projectObj, obj);
                DynamicObject template = row.getDynamicObject(SrcBidCompTplUtil.field(row, "template"));
                // Only the node bill of the row takes the template and gets component entries. The
                // extension bill only gets head values.
                if (entityName.equals(bizObject) && null != template) {
                    obj.set("template", template);
                    TemplateUtil.createTplEntryDataByTemplate(obj, template);
                }
                objs.add(obj);
            }
        }
        SaveServiceHelper.save(objs.toArray(new DynamicObject[0]));
    }

    private static void copyHeadValues(DynamicObject projectObj, DynamicObject obj) {
        for (Map.Entry<String, Object> field : projectObj.values().entrySet()) {
            Object value = field.getValue();
            // Only non-null head values fill fields that are still null on the bill, so values
            // already set there are kept. Collections are not copied.
            if (null != value && !(value instanceof DynamicObjectCollection) && null == obj.get(field.getKey())) {
                obj.set(field.getKey(), value);
            }
        }
    }

    private static Set<String> getProjectExtEntities(DynamicObject projectObj) {
        Set<String> entityNames = new HashSet<>();
        for (DynamicObject row : SrcBidCompTplUtil.getFlowRows(projectObj)) {
            entityNames.add(SrcBidCompTplUtil.getBizObject(row));
            entityNames.add(row.getString(SrcBidCompTplUtil.field(row, "extobject")));
        }
        // Rows with no bill entity give "", and that value and the project itself are removed
        // here.
        entityNames.remove("");
        entityNames.remove(projectObj.getDataEntityType().getName());
        return entityNames;
    }

    /**
     * 所有流程配置中的扩展单据
     */
    public static List<String> getAllExtObjs() {
        return getFlowConfigEntities("extobject");
    }

    /**
     * 所有流程配置中的节点单据（项目自身除外）
     */
    public static List<String> getAllExtNode() {
        List<String> entityNames = getFlowConfigEntities("bizobject");
        // The project entity is removed once. getFlowConfigEntities has no duplicates, so this
        // removes it fully.
        entityNames.remove("src_project");
        return entityNames;
    }

    private static List<String> getFlowConfigEntities(String fieldName) {
        List<String> entityNames = new ArrayList<>();
        // The null filter loads every flow config, with only its id and node entries.
        for (DynamicObject flowObj : BusinessDataServiceHelper.load("pds_flowconfig", "id,entrynode", null)) {
            for (DynamicObject nodeRow : flowObj.getDynamicObjectCollection("entrynode")) {
                List<DynamicObject> rows = new ArrayList<>();
                rows.add(nodeRow);
                Object subRows = nodeRow.get("entrysubflow");
                if (subRows instanceof DynamicObjectCollection) {
                    rows.addAll((DynamicObjectCollection) subRows);
                }
                for (DynamicObject row : rows) {
                    // The main row uses the plain field name, and its sub rows use the "sub" form.
                    String key = row == nodeRow ? fieldName : "sub" + fieldName;
                    Object value = row.get(key);
                    String entityName = value instanceof DynamicObject ? ((DynamicObject) value).getString("number")
                            : null == value ? "" : value.toString();
                    // Names are unique and kept in first-seen order. The list is a new ArrayList,
                    // so callers may add to it or remove from it.
                    if (!entityName.isEmpty() && !entityNames.contains(entityName)) {
                        entityNames.add(entityName);
                    }
                }
            }
        }
        return entityNames;
    }

    /**
     * 项目已处理的业务节点（pds_biznode）
     */
    public static List<DynamicObject> getHandledBizNodes(DynamicObject projectObj) {
        List<DynamicObject> nodes = new ArrayList<>();
        Set<Object> nodeIds = new HashSet<>();
        for (DynamicObject row : SrcBidCompTplUtil.getFlowRows(projectObj)) {
            DynamicObject node = row.getDynamicObject(SrcBidCompTplUtil.field(row, "biznode"));
            // Set.add returns false for a node id already seen, so each handled node is listed
            // once, at its first row.
            if (null != node && SrcBizStatusEnum.HANDLED.getVal().equals(row.getString(SrcBidCompTplUtil.field(row, "flowbizstatus")))
                    && nodeIds.add(node.getPkValue())) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * 新建并初始化项目
     */
    public static long createNewBillId(String entityName, String sourceTypeNo, long srcTypeId) {
        // Same as the four-argument form with isInitProject set to true.
        return createNewBillId(entityName, sourceTypeNo, srcTypeId, true);
    }

    /**
     * 新建单据并保存，返回单据ID；流程配置不存在时返回0
     *
     * @param sourceTypeNo number of the source type (src_sourcetype) set on the bill when it exists
     * @param isInitProject also builds the flow entries and the node and extension bills
     */
    public static long createNewBillId(String entityName, String sourceTypeNo, long srcTypeId, boolean isInitProject) {
        DynamicObject flowObj = BusinessDataServiceHelper.loadSingle(srcTypeId, "pds_flowconfig");
        if (null == flowObj) {
            // 0 stands for "no bill created", and nothing is saved.
            return 0L;
        }
        DynamicObject billObj = BusinessDataServiceHelper.newDynamicObject(entityName);
        // The id is set before the code rule runs and before initialization, so both see the final
        // id.
        billObj.set("id", ORM.create().genLongId(entityName));
        billObj.set("srctype", flowObj);
        DynamicObject sourceType = BusinessDataServiceHelper.loadSingle("src_sourcetype", "id",
                new QFilter("number", "=", sourceTypeNo).toArray());
        if (null != sourceType) {
            billObj.set("sourcetype", sourceType);
        }
        // The code rule is given the bill with srctype and sourcetype already set.
        billObj.set("billno", CodeRuleServiceHelper.getNumber(entityName, billObj, null));
        billObj.set("version", 1);
        billObj.set("creator", RequestContext.get().getCurrUserId());
        billObj.set("createtime", TimeServiceHelper.now());
        billObj.set("billdate", TimeServiceHelper.now());
        billObj.set("billstatus", BillStatusEnum.SAVE.getVal());
        billObj.set("bizstatus", ProcessStatusEnums.PROCESSING.getValue());
        if (isInitProject) {
            // Initialization runs before the single save, so its changes to the bill are saved in
            // the same call.
            SrcProjectInitUtil.initProject(billObj);
        }
        SaveServiceHelper.save(new DynamicObject[] {billObj});
        return SrmCommonUtil.getPkValue(billObj);
    }

    /**
     * 设置业务类型：传入的业务类型优先，否则沿用流程配置的业务类型
     */
    public static void setBizTypeDefaultValue(DynamicObject projectObj, DynamicObject bizType) {
        if (null == bizType) {
            // A null bizType falls back to the flow config's biztype, read through the srctype
            // reference.
            bizType = projectObj.getDynamicObject("srctype.biztype");
        }
        // If both are null, biztype keeps its current value.
        if (null != bizType) {
            projectObj.set("biztype", bizType);
        }
    }
}
