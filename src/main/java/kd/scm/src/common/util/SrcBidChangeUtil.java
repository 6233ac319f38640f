/*
 * Builds and checks sourcing change bills: it finds an unaudited change bill, reads the validation
 * and post-processing plugins listed on a change type, runs shared pre-checks, and assembles a new
 * src_bidchange bill with its entries and component objects. Assembly starts at
 * createBidChangeBill, which runs the extension plugin registered under SrcCreateBidChangeBill's
 * simple name and returns whatever bill the context holds afterwards. createBidChangeHead puts the
 * new bill into the context, and createBidChangeEntry, createBidChangeTplEntry and
 * createBidChangeComps read it back, so the head has to exist before they run. The "changesource"
 * code picks the field holding the changed object: "1" means apply, "2" means demand, and any
 * other value means project.
 */
package kd.scm.src.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.change.ValidateEvent;
import kd.scm.pds.common.change.ValidateResult;
import kd.scm.pds.common.enums.PdsBizNodeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.change.SrcCreateBidChangeBill;
import kd.scm.src.common.enums.SrcProjectEnum;

/**
 * 寻源变更工具类
 */
public class SrcBidChangeUtil {

    /**
     * Returns the id of a change bill of chgEntityName whose keyField equals keyValue, that is not
     * audited and has supplier 0, or null when none matches; keyValue must print as a long, or
     * parseLong throws NumberFormatException.
     */
    public static Object getBidChangeObjId(String chgEntityName, String keyField, Object keyValue) {
        String selectFields = "id";

        QFilter qfilters = new QFilter(keyField, "=", Long.parseLong(keyValue.toString()));
        qfilters.and("billstatus", "!=", BillStatusEnum.AUDIT.getVal());
        qfilters.and("supplier", "=", 0L);
        // Batch decision bills are told apart from other change bills by their template's business
        // node: src_batchdecision matches only batch-decision templates, and every other entity
        // excludes them, so a lookup by the same project key cannot return the other kind.
        if ("src_batchdecision".equals(chgEntityName)) {
            qfilters.and("template.biznode.number", "=", PdsBizNodeEnums.BATCHDECISION.getValue());
        } else {
            qfilters.and("template.biznode.number", "!=", PdsBizNodeEnums.BATCHDECISION.getValue());
        }

        DynamicObject bidChange = QueryServiceHelper.queryOne(chgEntityName, selectFields, qfilters.toArray());
        if (null == bidChange) {
            return null;
        }
        return bidChange.get("id");
    }


    /**
     * Collects the plugin name of the condition on each validateentry row in row order, skipping
     * rows with no condition and keeping duplicates.
     */
    public static List<String> getValidatePlugin(DynamicObject obj) {
        /**
         * 获取前置验证插件
         */
        List<String> validatePluginList = new ArrayList<String>();
        DynamicObjectCollection cols = obj.getDynamicObjectCollection("validateentry");
        for (DynamicObject col : cols) {
            DynamicObject condition = col.getDynamicObject("condition");
            if (null != condition) {
                String plugin = condition.getString("plugin");
                validatePluginList.add(plugin);
            }
        }
        return validatePluginList;
    }

    /**
     * Collects the plugin name of the handler on each handleentry row in row order, skipping rows
     * with no handler.
     */
    public static List<String> getHandlePlugin(DynamicObject obj) {
        /**
         * 获取后置处理插件
         */
        List<String> handlePluginList = new ArrayList<String>();
        DynamicObjectCollection cols = obj.getDynamicObjectCollection("handleentry");
        for (DynamicObject col : cols) {
            DynamicObject condition = col.getDynamicObject("handler");
            if (null != condition) {
                String plugin = condition.getString("plugin");
                handlePluginList.add(plugin);
            }
        }
        return handlePluginList;
    }

    /**
     * Maps each handler's plugin to the handler's name; when two rows share a plugin, the later
     * row's name wins.
     */
    public static Map<String, String> getHandlePluginMap(DynamicObject obj) {
        /**
         * 获取后置处理插件
         */
        DynamicObjectCollection cols = obj.getDynamicObjectCollection("handleentry");
        Map<String, String> handlePluginMap = new HashMap<String, String>(cols.size());
        for (DynamicObject col : cols) {
            DynamicObject condition = col.getDynamicObject("handler");
            if (null != condition) {
                String plugin = condition.getString("plugin");
                handlePluginMap.put(plugin, condition.getString("name"));
            }
        }
        return handlePluginMap;
    }

    /**
     * Does nothing with its arguments and always returns true.
     */
    @Deprecated
    public static boolean log(DynamicObject obj, String message) {
        return true;
    }

    /**
     * Queries enabled pds_chgcondition records for any of nodeIds and the change type's primary
     * key, sorted by node and then number; only id, biznode and chgtype are loaded, and
     * createBidChangeEntry keeps just the id.
     */
    public static DynamicObjectCollection getCondtionObjs(List<Long> nodeIds, DynamicObject chgeType) {
        QFilter nodeFilter = new QFilter("biznode", "in", nodeIds);
        nodeFilter.and("chgtype", "=", chgeType.getPkValue());
        nodeFilter.and("enable", "=", "1");

        DynamicObjectCollection conditions = QueryServiceHelper.query("pds_chgcondition", "id,biznode,chgtype",
                new QFilter[]{nodeFilter}, "biznode,number");
        return conditions;
    }

    /**
     * Same query as getCondtionObjs but over pds_chghandler, giving the post-processing handlers
     * used to fill handleentry.
     */
    public static DynamicObjectCollection getHandleObjs(List<Long> nodeIds, DynamicObject chgeType) {
        QFilter nodeFilter = new QFilter("biznode", "in", nodeIds);
        nodeFilter.and("chgtype", "=", chgeType.getPkValue());
        nodeFilter.and("enable", "=", "1");

        DynamicObjectCollection conditions = QueryServiceHelper.query("pds_chghandler", "id,biznode,chgtype",
                new QFilter[]{nodeFilter}, "biznode,number");
        return conditions;
    }

    /**
     * 根据参数（sourcetype1-4）获取业务节点设置（招标、询价、竞拍、竞价）
     */
    public static Set<String> getSourceTypeNumberSetByShowParams(IFormView view, boolean isList) {
        // A list reads its own show parameters, but a form reads its parent's when it has one,
        // because that is where the source type parameters are kept.
        IFormView getParamView = view;
        if (!isList) {
            IFormView parentView = view.getParentView();
            if (null != parentView) {
                getParamView = parentView;
            }
        }
        Map<String, Object> customParams = getParamView.getFormShowParameter().getCustomParams();
        Set<String> sourceTypeNumberSet = new HashSet<>(8);
        // Reads sourcetype1 to sourcetype4 in order and stops at the first missing key, so a gap
        // hides later keys: with sourcetype1 and sourcetype3 set, only sourcetype1 is read; a
        // value of "01,02" adds "01" and "02".
        for (int i = 1; i < 5; i++) {
            Object sourceType = customParams.get("sourcetype" + i);
            if (null == sourceType)
                break;
            sourceTypeNumberSet.addAll(Arrays.asList(String.valueOf(sourceType).trim().split(",")));
        }
        return sourceTypeNumberSet;
    }

    /**
     * Fails early with a message when the source object selected by changesource is empty or no
     * component data is found; otherwise it stores the source object as the project object and the
     * component data on the result for the caller.
     */
    public static ValidateResult commonValidate(ValidateEvent validateEvent, String compKey) {
        ValidateResult result = new ValidateResult();
        DynamicObject bidChangeObj = validateEvent.getObj();

        //获取项目
        DynamicObject billObj = null;
        String errMessage = null;
        String changeSource = PdsCommonUtils.object2String(bidChangeObj.get("changesource"), "3");
        if ("1".equals(changeSource)) {
            billObj = bidChangeObj.getDynamicObject("apply");
            errMessage = ResManager.loadKDString("寻源申请不允许为空，请填写正确。", "SrcBidChangeUtil_5", "scm-src-common", new Object[0]);
        } else if ("2".equals(changeSource)) {
            billObj = bidChangeObj.getDynamicObject("demand");
            errMessage = ResManager.loadKDString("项目不允许为空，请填写正确。", "SrcBidChangeUtil_6", "scm-src-common", new Object[0]);
        } else {
            billObj = bidChangeObj.getDynamicObject("project");
            errMessage = ResManager.loadKDString("寻源项目不允许为空，请填写正确。", "SrcBidChangeUtil_7", "scm-src-common", new Object[0]);
        }
        if (null == billObj) {
            result.setSuccess(false);
            result.setMessage(errMessage);
            return result;
        }
        result.setProjectObj(billObj);

        //获取变更单中组件数据
        DynamicObject chgCompObj = null;
        // Component data passed in params under compKey takes precedence when it is a
        // DynamicObject; otherwise it is read from the saved change bill through TemplateUtil,
        // which is why the error asks the user to save first.
        Map<String, Object> params = validateEvent.getParams();
        if (null != params) {
            Object chgDataObj = params.get(compKey);
            if (null != chgDataObj && chgDataObj instanceof DynamicObject) {
                chgCompObj = (DynamicObject) chgDataObj;
            } else {
                chgCompObj = TemplateUtil.getCompData(bidChangeObj, compKey);
            }
        } else {
            chgCompObj = TemplateUtil.getCompData(bidChangeObj, compKey);
        }
        if (null == chgCompObj) {
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("变更单的组件数据为空，请先保存变更单后再提交。", "SrcBidChangeUtil_3", "scm-src-common", new Object[0]));
            return result;
        }
        result.setChgCompObj(chgCompObj);
        return result;
    }

    /**
     * Returns the value of the apply, demand or project field chosen by changesource, or null when
     * that field is empty; a non-null value that is not a DynamicObject makes the cast throw.
     */
    public static DynamicObject getBidChangeObject(IDataModel model) {
        Object changeObj = null;
        String changeSource = PdsCommonUtils.object2String(model.getValue("changesource"), "3");
        if (changeSource.equals("1")) {
            changeObj = model.getValue("apply");
        } else if (changeSource.equals("2")) {
            changeObj = model.getValue("demand");
        } else {
            changeObj = model.getValue("project");
        }
        if (null == changeObj) {
            return null;
        }
        return (DynamicObject) changeObj;
    }

    /**
     * Returns the field name that getBidChangeObject reads, never null: "apply" for source "1",
     * "demand" for "2", otherwise "project".
     */
    public static String getBidChangeObjectKey(IDataModel model) {
        String key = null;
        String changeSource = PdsCommonUtils.object2String(model.getValue("changesource"), "3");
        if (changeSource.equals("1")) {
            key = "apply";
        } else if (changeSource.equals("2")) {
            key = "demand";
        } else {
            key = "project";
        }
        return key;
    }

    /**
     * Looks up src_decision using the project's primary key as the decision id; success is set
     * only when that decision's billstatus equals the audit code, so a missing decision record
     * also fails with the not-audited message.
     */
    public static void decisionIsAudit(ValidateResult result, DynamicObject chgObj) {
        DynamicObject projectObj = chgObj.getDynamicObject("project");

        if (null == projectObj) {
            result.setMessage(ResManager.loadKDString("寻源项目为空，无法变更。", "SrcBidChangeUtil_8", "scm-src-common", new Object[0]));
            result.setSuccess(false);

        } else {
            DynamicObject decisionObj = QueryServiceHelper.queryOne("src_decision", "id,billstatus,bizstatus",
                    new QFilter[]{new QFilter("id", "=", projectObj.getPkValue())});
            String billStatus = null == decisionObj ? null : decisionObj.getString("billstatus");
            if (SrcProjectEnum.AUDIT.getCode().equals(billStatus)) {
                result.setSuccess(true);
            } else {
                result.setMessage(ResManager.loadKDString("定标单未审核，不允许变更。", "SrcBidChangeUtil_9", "scm-src-common", new Object[0]));
                result.setSuccess(false);
            }


        }
    }

    /**
     * Returns a message when the decision with the project's id is submitted or audited, else
     * null; when the project is empty it marks the result failed but still returns null, so
     * callers must check both the result and the return value.
     */
    public static String decisionIsSubmitOrAudit(ValidateResult result, DynamicObject chgObj) {
        DynamicObject projectObj = chgObj.getDynamicObject("project");

        if (null == projectObj) {
            result.setMessage(ResManager.loadKDString("寻源项目为空，无法变更。", "SrcBidChangeUtil_8", "scm-src-common", new Object[0]));
            result.setSuccess(false);

        } else {
            DynamicObject decisionObj = QueryServiceHelper.queryOne("src_decision", "id,billstatus,bizstatus",
                    new QFilter[]{new QFilter("id", "=", projectObj.getPkValue())});
            String billStatus = null == decisionObj ? null : decisionObj.getString("billstatus");
            if (SrcProjectEnum.SUBMIT.getCode().equals(billStatus) || SrcProjectEnum.AUDIT.getCode().equals(billStatus)) {
                return ResManager.loadKDString("定标单已提交或已审核，不允许变更。", "SrcBidChangeUtil_10", "scm-src-common", new Object[0]);
            }


        }
        return null;
    }

    /**
     * Same rule as decisionIsSubmitOrAudit, applied to the src_predecision record with the
     * project's id.
     */
    public static String preDecisionIsSubmitOrAudit(ValidateResult result, DynamicObject chgObj) {
        DynamicObject projectObj = chgObj.getDynamicObject("project");

        if (null == projectObj) {
            result.setMessage(ResManager.loadKDString("寻源项目为空，无法变更。", "SrcBidChangeUtil_8", "scm-src-common", new Object[0]));
            result.setSuccess(false);

        } else {
            DynamicObject preDecisionObj = QueryServiceHelper.queryOne("src_predecision", "id,billstatus,bizstatus",
                    new QFilter[]{new QFilter("id", "=", projectObj.getPkValue())});
            String billStatus = null == preDecisionObj ? null : preDecisionObj.getString("billstatus");
            if (SrcProjectEnum.SUBMIT.getCode().equals(billStatus) || SrcProjectEnum.AUDIT.getCode().equals(billStatus)) {
                return ResManager.loadKDString("预定标单已提交或已审核，不允许变更。", "SrcBidChangeUtil_11", "scm-src-common", new Object[0]);
            }


        }
        return null;
    }

    /**
     * Returns the parent view only when it is a src_bidchange, src_batchdecision or tnd_bidchange
     * form, and null for any other parent or none.
     */
    public static IFormView getParentView(IFormView view) {
        IFormView parentView = view.getParentView();
        if (parentView == null)
            return null;

        String entityName = parentView.getEntityId();
        if (("src_bidchange".equals(entityName))
                || ("src_batchdecision".equals(entityName))
                || ("tnd_bidchange".equals(entityName))) {
            return parentView;
        }
        return null;
    }

    /**
     * Finds an unaudited src_bidchange for the context's project and the template id given in the
     * param map, then loads the full bill by that id; returns null when none exists.
     */
    public static DynamicObject getBidChangeBill(ExtPluginContext context) {
        QFilter qfilters = new QFilter("project", "=", context.getProjectId());
        qfilters.and("billstatus", "!=", BillStatusEnum.AUDIT.getVal());
        long templateId = PdsCommonUtils.object2Long(context.getParamMap().get("template"));
        qfilters.and("template", "=", templateId);

        DynamicObject obj = QueryServiceHelper.queryOne("src_bidchange", "id", qfilters.toArray());
        if (null == obj) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(obj.getLong("id"), "src_bidchange");
    }

    /**
     * The extension plugin is expected to fill the context's bill object, which is returned as is
     * and may be null if no plugin set it.
     */
    public static DynamicObject createBidChangeBill(ExtPluginContext context) {
        ExtPluginFactory.executeExtplugin(SrcCreateBidChangeBill.class.getSimpleName(), context, false);
        return context.getBillObj();
    }

    /**
     * Creates an unsaved src_bidchange with a bill number, the current server time and saved
     * status; values from the "src_bidchange" map in paramMap2 are applied after these defaults.
     */
    public static void createBidChangeHead(ExtPluginContext context) {
        DynamicObject changeObj = BusinessDataServiceHelper.newDynamicObject("src_bidchange");
        PdsCommonUtils.setBillNo(changeObj.getDataEntityType().getName(), changeObj);
        changeObj.set("billdate", TimeServiceHelper.now());
        changeObj.set("billstatus", BillStatusEnum.SAVE.getVal());
        PdsCommonUtils.setObjectValueFromMap(changeObj, (Map) context.getParamMap2().get("src_bidchange"));
        context.setBillObj(changeObj);
    }

    public static void createBidChangeEntry(ExtPluginContext context) {
        // Uses the business nodes the project has already handled, and the context's source object
        // as the change type, to choose which conditions and handlers go onto the bill.
        List<DynamicObject> childNodes = SrcProjectUtil.getHandledBizNodes(getProjectObj(context.getProjectId()));
        List<Long> nodeIds = DynamicObjectUtil.array2ListId(childNodes.toArray(new DynamicObject[0]), "id");
        // 获取控制条件并组装变更单
        DynamicObjectCollection conditionObjs = SrcBidChangeUtil.getCondtionObjs(nodeIds, context.getSourceObj());
        createBidChangeEntryData(context.getBillObj(), "validateentry", "condition", conditionObjs);
        // 获取后置处理并组装变更单
        DynamicObjectCollection handleObjs = SrcBidChangeUtil.getHandleObjs(nodeIds, context.getSourceObj());
        createBidChangeEntryData(context.getBillObj(), "handleentry", "handler", handleObjs);
    }

    public static void createBidChangeTplEntry(ExtPluginContext context) {
        DynamicObjectCollection tplRows = context.getBillObj().getDynamicObjectCollection("tplentry");
        // Clearing tplentry first means a repeated call rebuilds the rows instead of appending
        // duplicates.
        tplRows.removeAll(tplRows);

        DynamicObjectCollection rows = context.getSourceObj().getDynamicObjectCollection("compentry");
        // Adds one template row per compentry row of the change type, recording the template id,
        // the component id and the business object.
        for (DynamicObject row : rows) {
            DynamicObject tplRow = tplRows.addNew();
            tplRow.set("tmp_template", context.getSourceObj().get("id"));
            tplRow.set("tmp_component", row.getLong("component.id"));
            tplRow.set("tmp_bizobject", row.getString("bizobject"));
        }
    }

    /**
     * Clears the given entry, then adds one row per queried record, setting field pro to that
     * record's id.
     */
    private static void createBidChangeEntryData(DynamicObject changeObj, String entryKey, String pro, DynamicObjectCollection objs) {
        DynamicObjectCollection rows = changeObj.getDynamicObjectCollection(entryKey);
        rows.removeAll(rows);
        for (DynamicObject obj : objs) {
            DynamicObject row = rows.addNew();
            row.set(pro, obj.get("id"));
        }
    }

    /**
     * Loads the project with only its number, template, main-flow and sub-flow node status fields
     * and purdecision, the fields needed to work out handled business nodes.
     */
    private static DynamicObject getProjectObj(long projectId) {
        QFilter filter = new QFilter("id", "=", projectId);
        String selectFields = "id,billno,template,"
                + "entrymainflow.biznode,entrymainflow.flowbizstatus,"
                + "entrysubflow.subbiznode,entrysubflow.subflowbizstatus,"
                + "purdecision";
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle("src_project", selectFields, new QFilter[]{filter});
        return projectObj;
    }

    /**
     * Runs one extension plugin per component business object of the change type, numbered
     * "createChgComp_" plus that number, e.g. "createChgComp_src_x"; a single copied context is
     * reused and only its entity id changes per call.
     */
    public static void createBidChangeComps(ExtPluginContext args) {
        List<String> compKeys = getBidChangeCompKeys(args.getSourceObj());
        if (null == compKeys || compKeys.size() == 0) {
            return;
        }

        ExtPluginContext context = new ExtPluginContext();
        context.setBillObj(args.getBillObj());
        context.setProjectObj(args.getProjectObj());
        context.setProjectId(args.getProjectId());
        context.setBillId(args.getBillId());
        context.setParamMap(args.getParamMap());

        for (String compKey : compKeys) {
            String number = "createChgComp_" + compKey;
            context.setEntityId(compKey);
            ExtPluginFactory.executeExtplugin(number, context, false);
        }
        return;
    }

    /**
     * Returns the component business object numbers of the change type's compentry rows in row
     * order, or null when there are no rows.
     */
    private static List<String> getBidChangeCompKeys(DynamicObject changeType) {
        DynamicObjectCollection rows = changeType.getDynamicObjectCollection("compentry");
        if (rows.size() == 0) {
            return null;
        }

        return (List<String>) rows.stream().map(e -> e.getString("component.bizobject.number")).collect(Collectors.toList());
    }

    /**
     * Creates an unsaved component object of the context's entity and ties it to the change bill
     * by parent entity name, parent id and bidchange; values from paramMap2 under that entity name
     * are applied last.
     */
    public static DynamicObject createBidChangeComp(ExtPluginContext context) {
        String entityName = context.getEntityId();
        DynamicObject compObj = BusinessDataServiceHelper.newDynamicObject(entityName);

        compObj.set("pentitykey", context.getBillObj().getDataEntityType().getName());
        compObj.set("parentid", context.getBillObj().getPkValue());
        compObj.set("entitykey", context.getEntityId());
        compObj.set("bidchange", context.getBillObj().getPkValue());
        compObj.set("billstatus", BillStatusEnum.SAVE.getVal());

        PdsCommonUtils.setObjectValueFromMap(compObj, (Map) context.getParamMap2().get(entityName));
        return compObj;
    }
}
