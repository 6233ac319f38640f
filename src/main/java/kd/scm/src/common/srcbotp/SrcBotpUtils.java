/*
 * Drives BOTP push-down from selected source bills into target bills and then into procurement
 * lists, collecting every status text on one shared SrcBotpContext. createProject runs an
 * IProjectBotp implementation (an extension plugin if registered, else SrcProjectBotpStand). If it
 * succeeds, createPurlist runs an IPurlistBotp for each project whose source.sceneitem flag is
 * true. Each list push gets its own context, and only its message is merged back. The other public
 * methods are steps that rely on earlier ones: the push-args builders fill rules and PushArgs,
 * doConvertService reads those args and stores loaded target objects, and the update and save
 * methods work on those stored objects. buildeMessage is the single place messages are appended.
 */
package kd.scm.src.common.srcbotp;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ResultStatusEnums;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsMetadataUtil;
import kd.scm.src.common.util.SrcProjectUtil;

public class SrcBotpUtils {
    /****
     * 获取上下文
     *
     * @return
     */
    public static SrcBotpContext getContextInstance() {
        // The cast assumes the factory returns a SrcBotpContext for this key;
        // createPurlistComponent asks for one per procurement-list push.
        return (SrcBotpContext)ExtPluginFactory.getInstance()
                .getExtPluginInstance(SrcBotpContext.class.getSimpleName(), SrcBotpContext.class.getName());
    }

    /****
     * 生成寻源项目
     *
     * @param context
     */
    public static void createProject(SrcBotpContext context) {
        // A null result means no extension is registered under the interface's simple name, so the
        // standard implementation is used instead.
        IProjectBotp botpInstance = (IProjectBotp)ExtPluginFactory.getInstance()
                .getExtPluginInstance(IProjectBotp.class.getSimpleName());
        if (null == botpInstance) {
            botpInstance = new SrcProjectBotpStand();
        }
        botpInstance.execute(context);
        // Procurement lists are only attempted after the project step reports success. Their
        // messages are appended to the same context before the bill numbers are added.
        if (context.isSucced()) {
            createPurlist(context);
        }
        // getBillNo returns null when there are no target objects, and buildeMessage ignores null,
        // so a failed push adds no bill-number text.
        buildeMessage(context, getBillNo(context));
        // The result map holds "title", "message" and "succed" (the string "true" or "false"),
        // plus "sceneIds" on success.
        Map<String, String> resultMap = new HashMap<>(3);
        if (context.isSucced()) {
            try {
                // A JSON failure is only logged, so the map then lacks "sceneIds" while its title
                // still reports success.
                resultMap.put("sceneIds", JSONUtils.toString(getSceneMap(context.getTargetObjs())));
            } catch (IOException e) {
                BizLog.log(ResManager.loadKDString("json解析错误。", "SrcBotpUtils_0", "scm-src-common", new Object[0]));
            }
            resultMap
                    .put("title",
                            ResManager
                                    .loadKDString("下推成功，单号见详情。", "SrcBotpUtils_1", "scm-src-common", new Object[0]));
        } else {
            resultMap
                    .put("title",
                            ResManager.loadKDString("下推失败，原因见详情。", "SrcBotpUtils_2", "scm-src-common", new Object[0]));
        }
        resultMap.put("message", context.getMessage());
        resultMap.put("succed", String.valueOf(context.isSucced()));
        context.setResultMap(resultMap);
    }

    /**
     * 获取寻源场景，项目信息映射Map<寻源场景,项目信息>
     *
     * @param targetObjs
     * @return
     */
    private static Map<String, String> getSceneMap(List<DynamicObject> targetObjs) {
        // Keys are scene ids as strings, and a project with no scene gets the key "0".
        // When several target projects share a key, the first project's bill number is kept.
        return targetObjs.stream().collect(Collectors.toMap(obj -> Optional.ofNullable(obj.getDynamicObject("scene"))
                .map(DataEntityBase::getPkValue).map(Object::toString).orElse("0"), obj -> obj.getString("billno"),
                (first, second) -> first));
    }

    /**
     * 生成采购清单
     *
     * @param context
     */
    public static void createPurlist(SrcBotpContext context) {
        IPurlistBotp botpInstance = (IPurlistBotp)ExtPluginFactory.getInstance()
                .getExtPluginInstance(IPurlistBotp.class.getSimpleName());
        if (null == botpInstance) {
            botpInstance = new SrcPurlistBotpStand();
        }
        List<DynamicObject> targetObjs = context.getTargetObjs();
        // Without pushed projects there is nothing to attach lists to, so only a message is
        // recorded and the success flag is left unchanged.
        if (targetObjs == null || targetObjs.size() == 0) {
            buildeMessage(context, ResManager.loadKDString("没有下推生成寻源项目，无法创建对应的采购清单。", "SrcBotpUtils_3",
                    "scm-src-common", new Object[0]));
            return;
        }
        for (DynamicObject targetObj : targetObjs) {
            // 判断项目是否单一项目
            if (!targetObj.getBoolean("source.sceneitem")) {
                // 单一项目，跳过
                continue;
            }
            // Each entity key leads to a separate list push for the same project; getEntityKeys
            // never returns an empty list.
            List<String> entityKeys = getEntityKeys(context, targetObj);
            for (String entityKey : entityKeys) {
                createPurlistComponent(context, targetObj, entityKey, botpInstance);
            }
        }
    }

    /**
     * 生成采购清单组件
     *
     * @param context
     * @param projectObj
     * @param entityKey
     * @param botpInstance
     */
    private static void createPurlistComponent(SrcBotpContext context, DynamicObject projectObj, String entityKey,
            IPurlistBotp botpInstance) {
        // The child context carries exactly one entity key and one source project, which is why
        // purlistPushArgs and updatePurlist read index 0. The parent entity key falls back to the
        // project target bill when none is configured. Only the child's message is copied back;
        // the parent's success flag is not touched here.
        SrcBotpContext purlistContext = SrcBotpUtils.getContextInstance();
        purlistContext.setSourceBill(context.getPurlistSourceBill());
        purlistContext.setTargetBill(context.getPurlistTargetBill());
        purlistContext.setPentitykey(context.getPentitykey() == null ? context.getTargetBill() : context.getPentitykey());
        purlistContext.setEntitykeys(Collections.singletonList(entityKey));
        purlistContext.setBySceneItem(context.isBySceneItem());
        purlistContext.setSourceObjs(Collections.singletonList(projectObj));
        purlistContext.setEntryStatus(context.getEntryStatus());
        botpInstance.execute(purlistContext);

        // 处理信息
        buildeMessage(context, purlistContext.getMessage());
    }

    /****
     * 构造下推的共同的参数
     *
     * @param context
     */
    private static void commonPushArgs(SrcBotpContext context) {
        // setBuildConvReport(true) asks the push for per-bill reports, which doConvertService
        // reads for its failure message.
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(context.getSourceBill());
        pushArgs.setTargetEntityNumber(context.getTargetBill());
        pushArgs.setBuildConvReport(true);
        getConvertRule(context);
        // Only the first rule's id is used. getConvertRule has just loaded the rule list if the
        // context had none.
        pushArgs.setRuleId(context.getRules() == null ? null : context.getRules().get(0).getId());
        context.setPushArgs(pushArgs);
    }

    /*********
     * 构造生成项目时的下推参数
     *
     * @param context
     */
    public static void projectPushArgs(SrcBotpContext context) {
        commonPushArgs(context);
        PushArgs pushArgs = context.getPushArgs();
        List<DynamicObject> sourceObjs = context.getSourceObjs();
        // One selected row per source object, identified only by its primary key, so whole bills
        // are pushed.
        List<ListSelectedRow> selectedRowList = new ArrayList<>(sourceObjs.size());
        for (DynamicObject sourceObj : sourceObjs) {
            ListSelectedRow row = new ListSelectedRow(1);
            row.setPrimaryKeyValue(sourceObj.getPkValue());
            selectedRowList.add(row);
        }
        pushArgs.setSelectedRows(selectedRowList);
        context.setPushArgs(pushArgs);
    }

    /*********
     * 构造生成采购清单下推参数
     *
     * @param context
     */
    public static void purlistPushArgs(SrcBotpContext context) {
        commonPushArgs(context);
        PushArgs pushArgs = context.getPushArgs();
        // Only the first source object is read; list contexts built by createPurlistComponent hold
        // exactly one project.
        String projectName = context.getSourceObjs().get(0).getString("billno");
        DynamicObject soureObj = context.getSourceObjs().get(0).getDynamicObject("source");
        // On these early returns the PushArgs already stored by commonPushArgs keep no selected
        // rows, and the reason is added to the message.
        if (soureObj == null) {
            buildeMessage(context, String.format(
                    ResManager.loadKDString("%1$s的项目 为空，请在BOTP配置字段映射关系。", "SrcBotpUtils_10", "scm-src-common",
                            new Object[0]), projectName));
            return;
        }
        DynamicObject sceneObj = context.getSourceObjs().get(0).getDynamicObject("scene");
        if (sceneObj == null) {
            buildeMessage(context, String.format(
                    ResManager.loadKDString("%1$s的寻源场景 为空，请在BOTP配置字段映射关系。", "SrcBotpUtils_11", "scm-src-common",
                            new Object[0]), projectName));
            return;
        }
        DynamicObjectCollection rows = null;
        // Scene-item mode takes the decision items whose entryid equals the scene id, reading
        // their base-data id as "id". Otherwise it takes the demand rows whose source matches the
        // project's source.
        if (context.isBySceneItem()) {
            long sceneId = SrmCommonUtil.getPkValue(sceneObj);
            QFilter qFilter = new QFilter("entryid", "=", sceneId);
            rows = QueryServiceHelper.query("src_decisionitem", "fbasedataid id", qFilter.toArray());
        } else {
            long sourceId = SrmCommonUtil.getPkValue(soureObj);
            QFilter qFilter = new QFilter("source", "=", sourceId);
            rows = QueryServiceHelper.query("src_demandf7two", "id", qFilter.toArray());
        }
        if (rows == null || rows.size() == 0) {
            buildeMessage(context, String.format(
                    ResManager.loadKDString("%1$s没有符合条件的标的信息，无法创建采购清单。", "SrcBotpUtils_12", "scm-src-common",
                            new Object[0]), projectName));
            return;
        }

        // The ids are de-duplicated and then checked against the source bill. Ids with no matching
        // source record are dropped, so the selection can end up empty even though rows were
        // found.
        Set<Long> entryIdSet = rows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
        // 根据id重新查询源单
        rows = QueryServiceHelper.query(context.getSourceBill(), "id", new QFilter[] {
                new QFilter("id", "in", entryIdSet)});
        List<ListSelectedRow> selectedRowList = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            ListSelectedRow selectedRow = new ListSelectedRow(1);
            selectedRow.setPrimaryKeyValue(row.getLong("id"));
            selectedRowList.add(selectedRow);
        }
        pushArgs.setSelectedRows(selectedRowList);
        context.setPushArgs(pushArgs);
    }

    /*******
     * 进行下推动作
     *
     * @param context
     */
    public static void doConvertService(SrcBotpContext context) {
        // The push result is only loaded into memory here; nothing is saved until updateProject or
        // saveTargetObjs.
        ConvertOperationResult result = ConvertServiceHelper.push(context.getPushArgs());
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(context.getTargetBill());
        IRefrencedataProvider refDataProvider = BusinessDataServiceHelper::loadRefence;
        if (result.isSuccess()) {
            List<DynamicObject> targetObjs = result.loadTargetDataObjects(refDataProvider, mainType);
            // 根据寻源方式过滤数据
            String sourceType = context.getSourceType();
            // With a source type set, only targets whose sourcetype number equals it are kept, and
            // targets without a sourcetype are dropped.
            if (StringUtils.isNotEmpty(sourceType)) {
                targetObjs = targetObjs.stream().filter(obj -> {
                    DynamicObject sourceObj = obj.getDynamicObject("sourcetype");
                    if (Objects.nonNull(sourceObj) && Objects.equals(sourceObj.getString("number"), sourceType)) {
                        return true;
                    }
                    return false;
                }).collect(Collectors.toList());
            }
            // If filtering leaves nothing, only a message is added. The success flag and the
            // target list stay as they were.
            if (CollectionUtils.isEmpty(targetObjs)) {
                buildeMessage(context, ResManager
                        .loadKDString("不符合条件： 本寻源方式已生成相应的项目启动单，请勿重复操作。 ", "SrcBotpUtils_15",
                                "scm-src-common", new Object[0]));
                return;
            }
            context.setTargetObjs(targetObjs);
        } else { // 下推错误
            context.setSucced(false);
            // A failure without bill reports is a system error, so the overall message is used;
            // otherwise only the first bill's failure text is reported.
            if (CollectionUtils.isEmpty(result.getBillReports())) { // 系统报错信息
                buildeMessage(context, result.getMessage());
            } else {
                buildeMessage(context, result.getBillReports().get(0).getFailMessage());
            }
        }
    }

    /**
     * 下推更新新生成的项目
     *
     * @param context
     */
    public static void updateProject(SrcBotpContext context) {
        // Each pushed target is copied into a freshly created project bill, which is saved and
        // then handed to extension handlers. The context's targets are replaced by these saved
        // projects.
        List<DynamicObject> targetObjs = context.getTargetObjs();
        if (null == targetObjs || targetObjs.size() == 0) {
            return;
        }
        List<DynamicObject> projectObjs = new ArrayList<>(targetObjs.size());
        List<String> entryKeys = PdsMetadataUtil.getEntryKey(context.getTargetBill());
        for (DynamicObject targetObj : targetObjs) {
            // The new bill id comes from the target bill type, the target's sourcetype number and
            // its srctype id.
            long projectId =
                    SrcProjectUtil.createNewBillId(context.getTargetBill(), targetObj.getString("sourcetype.number"),
                            targetObj.getLong("srctype.id"), false);
            DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, context.getTargetBill());
            // 获取动态属性，并赋值
            List<String> properties = DynamicObjectUtil.getDynamicAllProperties(targetObj);
            for (String property : properties) {
                // Properties in EXCLUDED_SET keep the values of the newly created bill, such as
                // its number, creator and statuses, instead of the pushed ones.
                if (EXCLUDED_SET.contains(property)) { // 排除的属性，不赋值
                    continue;
                }
                projectObj.set(property, targetObj.get(property));
            }
            // 子单据
            setEntryProperties(entryKeys, targetObj, projectObj);
            // 确价场景，供应商取场景中的供应商
            setPriceConfirmSupplier(projectObj);
            // Saving before running extensions means every handler receives a project that has
            // already been saved.
            SaveServiceHelper.save(new DynamicObject[] {projectObj});
            // 执行扩展
            ExtPluginContext extContext = new ExtPluginContext();
            extContext.setProjectObj(projectObj);
            ExtPluginFactory.getInstance();
            // Handlers registered under ISrcProjectBotpExtHandler's simple name run with the saved
            // project in the extension context.
            ExtPluginFactory.executeExtplugin(ISrcProjectBotpExtHandler.class.getSimpleName(), extContext, true);
            projectObjs.add(projectObj);
        }
        context.setTargetObjs(projectObjs);
    }

    /**
     * Entry collections replace the project's entries one key at a time. Empty or missing
     * collections are skipped, so the project keeps what it already had for that key.
     */
    private static void setEntryProperties(List<String> entryKeys, DynamicObject targetObj, DynamicObject projectObj) {
        for (String entryKey : entryKeys) {
            DynamicObjectCollection cols = targetObj.getDynamicObjectCollection(entryKey);
            if (CollectionUtils.isEmpty(cols)) {
                continue;
            }
            projectObj.set(entryKey, cols);
        }
    }

    /**
     * 下推对生成的采购清单进行下推更新
     *
     * @param context
     */
    public static void updatePurlist(SrcBotpContext context) {
        // Prepares pushed lists before saving: links each list to the parent project and entity
        // keys, and gives every entry row a new key, status, attachments and an optional scene
        // supplier.
        List<DynamicObject> targetObjs = context.getTargetObjs();
        if (null == targetObjs || targetObjs.size() == 0) {
            return;
        }

        DynamicObject projectObj = null;
        if (null != context.getSourceObjs() && context.getSourceObjs().size() != 0) {
            projectObj = context.getSourceObjs().get(0);
        }
        // A supplier from the scene is only applied for the direct-purchase, online-purchase,
        // input-price and internal-sale source types. For any other type, or with no project, it
        // is null and rows keep their supplier.
        DynamicObject supplierObj =
                getSceneSupplierObj(projectObj, PdsCommonUtils
                        .buildSet(Long.valueOf(SourceTypeEnums.DIRECT_PUR.getId()),
                                Long.valueOf(SourceTypeEnums.NET_PUR.getId()),
                                Long.valueOf(SourceTypeEnums.INPUT_PRICE.getId()),
                                Long.valueOf(SourceTypeEnums.INTERNAL_SALE.getId())));
        List<DynamicObject> purlistObjs = new ArrayList<>(targetObjs.size());
        // The parent id is the project's primary key; it is written both to each list header and
        // to every entry row's project field.
        long parentId = SrmCommonUtil.getPkValue(context.getSourceObjs().get(0));
        for (DynamicObject targetObj : targetObjs) {
            targetObj.set("parentid", parentId);
            targetObj.set("pentitykey", context.getPentitykey());
            targetObj.set("entitykey", context.getEntitykeys().get(0));
            DynamicObjectCollection rows = targetObj.getDynamicObjectCollection("entryentity");
            // 重新生成分录ID
            for (DynamicObject row : rows) {
                DynamicObject materialObj = row.getDynamicObject("bidmaterial");
                if (Objects.nonNull(materialObj)) {
                    // Attachments are cloned from the row's material so the list entry gets its
                    // own copy.
                    row.set("purlistentry_fj", PdsCommonUtils.cloneAttachment(materialObj, "purlistentry_fj"));
                }
                row.set("entrystatus", context.getEntryStatus());
                // setPrimaryKey must run before the next line, because "purlist" is set to the
                // row's primary key and should hold the newly assigned value.
                PdsCommonUtils.setPrimaryKey(row);
                row.set("purlist", row.getPkValue());
                row.set("project", parentId);
                setPurlistSupplier(context.getPentitykey(), supplierObj, row);
            }
            purlistObjs.add(targetObj);
        }
        context.setTargetObjs(purlistObjs);
    }

    /*******
     * 保存数据
     *
     * @param context
     */
    public static void saveTargetObjs(SrcBotpContext context) {
        List<DynamicObject> targetObjs = context.getTargetObjs();
        if (targetObjs != null && targetObjs.size() > 0) {
            // The success flag is set only when something was saved. An empty or null list leaves
            // the flag as it was.
            SaveServiceHelper.save(targetObjs.toArray(new DynamicObject[targetObjs.size()]));
            context.setSucced(true);
        }
    }

    /*********
     * 获取转换规则
     *
     * @param context
     */
    public static void getConvertRule(SrcBotpContext context) {
        // Rules already on the context are reused; otherwise they are loaded for the source and
        // target bill pair. If none are configured, only a message is added and the rules stay
        // unset.
        if (context.getRules() == null || context.getRules().size() == 0) {
            List<ConvertRuleElement> rules = ConvertMetaServiceHelper.loadRules(context.getSourceBill(), context.getTargetBill());
            if (rules != null && rules.size() > 0) {
                context.setRules(rules);
            } else { // 没有配置BOTP转换规则信息
                buildeMessage(context,
                        ResManager.loadKDString("没有配置BOTP转换规则，请先配置。", "SrcBotpUtils_8", "scm-src-common", new Object[0]));
            }
        }
    }

    /******
     * 生成单号拼接
     *
     * @param context
     * @return
     */
    private static String getBillNo(SrcBotpContext context) {
        // Joins the target bill numbers with commas. For example, "P1" and "P2" build "P1,P2,";
        // the last comma is at index 5, so substring(0, 5) gives "P1,P2". A single empty number
        // builds ",", which gives "" and the fallback text. A null number is appended as the text
        // "null".
        if (CollectionUtils.isEmpty(context.getTargetObjs())) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (DynamicObject projectObj : context.getTargetObjs()) {
            sb.append(projectObj.get("billno"));
            sb.append(',');
        }
        int index = sb.toString().lastIndexOf(',');
        String billNo = sb.substring(0, index);
        if (billNo.length() <= 0) {
            return ResManager.loadKDString("目标单据编号为空。", "SrcBotpUtils_9", "scm-src-common", new Object[0]);
        } else {
            return billNo;
        }
    }

    /********
     * 信息拼接
     *
     * @param context
     * @param message
     */
    private static void buildeMessage(SrcBotpContext context, String message) {
        // Blank messages are dropped. The first message is stored as is and later ones are joined
        // with ";\n", so "A" then "B" gives "A;\nB".
        if (message == null || message.trim().length() == 0) {
            return;
        }
        if (context.getMessage() == null || context.getMessage().trim().length() == 0) {
            context.setMessage(message);
        } else {
            context.setMessage(context.getMessage() + ";\n" + message);
        }
    }

    /*******
     * 获取源单主子体关系
     *
     * @param context
     * @param projectObj
     * @return
     */
    private static List<String> getEntityKeys(SrcBotpContext context, DynamicObject projectObj) {
        List<String> entityKeys;
        // In scene-item mode the keys are looked up by the project's scene id as a string; a
        // missing map or entry gives null, which falls back to the default below.
        if (context.isBySceneItem()) {
            String sceneId = String.valueOf(SrmCommonUtil.getPkValue(projectObj.getDynamicObject("scene")));
            entityKeys = context.getSceneEntitykeys() == null ? null : context.getSceneEntitykeys().get(sceneId);
        } else {
            entityKeys = context.getEntitykeys();
        }
        if (entityKeys == null) {
            entityKeys = new ArrayList<>(1);
        }
        // An empty list here may be the context's own list, and the default key is then added into
        // that list itself.
        if (entityKeys.size() == 0) {
            entityKeys.add("src_purlist_stand");
        }
        return entityKeys;
    }

    /**
     * Fields left out when updateProject copies pushed values onto the newly created project.
     */
    protected static final String[] SET_VALUES =
            new String[] {"creator", "createtime", "billno", "billdate", "billstatus", "bizstatus", "tieredtype"};
    protected static final Set<String> EXCLUDED_SET =
            new HashSet<>(Arrays.asList(SET_VALUES));

    /**
     * 获取关联的【采购清单】单据模板 key：关联id value：模板编码
     * @param sourceObjs
     * @return
     */
    public static Map<String, List<String>> getPurListTpl4Scene(List<DynamicObject> sourceObjs) {
            // Reloads each source bill in full and, for every scene entry with templates, maps the
            // entry's id to the distinct business-object numbers of its templates. Entries without
            // templates get no key, and a repeated entry id keeps the last value written.
            Map<String, List<String>> params = new HashMap<>(16);
        for (DynamicObject sourceObj : sourceObjs) {
            DynamicObject demandObj = BusinessDataServiceHelper.loadSingle(sourceObj.getPkValue(), sourceObj.getDataEntityType().getName());
            DynamicObjectCollection sceneEntries = demandObj.getDynamicObjectCollection("entry");
            for (DynamicObject sceneEntry : sceneEntries){
                // 单据模板
                DynamicObjectCollection purListTpl = sceneEntry.getDynamicObjectCollection("purlisttpl");
                if (CollectionUtils.isEmpty(purListTpl)) {
                    continue;
                }
                List<String> purListTpls = purListTpl.stream().map(row -> row.getString("fbasedataid.bizobject.number")).distinct().collect(Collectors.toList());
                params.put(sceneEntry.getPkValue().toString(), purListTpls);
            }
        }
        return params;
    }

    /***
     * 获取场景中，指定寻源方式的供应商
     *
     * @param projectObj
     * @return
     */
    public static DynamicObject getSceneSupplierObj(DynamicObject projectObj, Set<Long> sourceTypeSet) {
        // Returns the first supplier listed on the project's scene, but only when the scene's
        // purchase type id is in the given set; a missing project, scene or supplier gives null.
        if (null == projectObj) {
            return null;
        }
        DynamicObject sceneObj = projectObj.getDynamicObject("scene");
        if (null == sceneObj) {
            return null;
        }

        // 只处理指定的寻源方式
        if (!sourceTypeSet.contains(sceneObj.getLong("purtype.id"))) {
            return null;
        }
        DynamicObjectCollection supplierRows = sceneObj.getDynamicObjectCollection("suppliers");
        if (supplierRows.size() > 0) {
            return supplierRows.get(0).getDynamicObject("fbasedataid");
        }
        return null;
    }

    /***
     * 获取寻源方式对应采购清单模板id
     *
     * @param sourceTypeObj
     * @return
     */
    public static long getDefaultPurlistTplId(DynamicObject sourceTypeObj) {
        // The template id is worked out by SrcProjectBotpGetPurlistTpl, which reports it back
        // through the context's bill id.
        ExtPluginContext context = new ExtPluginContext();
        context.setBillObj(sourceTypeObj);
        SrcProjectBotpGetPurlistTpl handler = new SrcProjectBotpGetPurlistTpl();
        handler.process(context);
        return context.getBillId();
    }

    public static String getDefaultPurlistTplNumber(DynamicObject sourceTypeObj) {
        long tplId = getDefaultPurlistTplId(sourceTypeObj);
        // The id is resolved to its registered business-object number; if no registration row
        // matches, the standard list key is returned.
        DynamicObject compRegObj =
                QueryServiceHelper.queryOne("pds_compreg", "bizobject.number",
                        new QFilter[] {new QFilter("id", "=", tplId)});
        if (null != compRegObj) {
            return compRegObj.getString("bizobject.number");
        }
        return "src_purlist_stand";
    }

    /**
     * 根据申报单或需求获取供应商信息
     *
     * @param billObj
     * @param sourceTypeSet
     * @return
     */
    public static DynamicObject getApplyOrDemandSupplierObj(DynamicObject billObj, Set<Long> sourceTypeSet) {
        // 只处理指定的寻源方式
        long sourceTypeId = billObj.getLong("sourcetype2.id");
        // The source type is read from sourcetype2. Only a matching type returns the supplier of
        // the first entrysupplier row, and no rows gives null.
        if (!sourceTypeSet.contains(sourceTypeId)) {
            return null;
        }
        DynamicObjectCollection rows = billObj.getDynamicObjectCollection("entrysupplier");
        if (rows.size() == 0) {
            return null;
        } else {
            return rows.get(0).getDynamicObject("supplier");
        }
    }

    /***
     * 设置确价场景供应商
     *
     * @param projectObj
     * @return
     */
    public static boolean setPriceConfirmSupplier(DynamicObject projectObj) {
        // Only the confirm-price source type qualifies. When the scene has a supplier it is
        // written to the project as a bd_supplier reference, and the return value tells whether
        // that happened.
        Set<Long> sourceTypeSet = PdsCommonUtils.buildSet(Long.valueOf(SourceTypeEnums.CONFIRM_PRICE.getId()));
        DynamicObject supplierObj = getSceneSupplierObj(projectObj, sourceTypeSet);
        if (null != supplierObj) {
            projectObj.set("suppliertype", "bd_supplier");
            projectObj.set("supplier_id", supplierObj.get("id"));
            return true;
        }
        return false;
    }

    /***
     * 设置确价供应商
     *
     * @param billObj
     * @param projectObj
     * @return
     */
    public static boolean setPriceConfirmSupplier(DynamicObject billObj, DynamicObject projectObj) {
        // Same as the single-argument version, but the supplier is read from an application or
        // demand bill and written to the given project.
        Set<Long> sourceTypeSet = PdsCommonUtils.buildSet(Long.valueOf(SourceTypeEnums.CONFIRM_PRICE.getId()));
        DynamicObject supplierObj = getApplyOrDemandSupplierObj(billObj, sourceTypeSet);
        if (null != supplierObj) {
            projectObj.set("suppliertype", "bd_supplier");
            projectObj.set("supplier_id", supplierObj.get("id"));
            return true;
        }
        return false;
    }

    public static void setPurlistSupplier(String parentEntitykey, DynamicObject supplierObj, DynamicObject row) {
        // Supplier fields are written only when a supplier is given. Rows under a src_directpur
        // parent are also marked as won with an order ratio of 10 × 10 = 100.
        if (null != supplierObj) {
            row.set("suppliertype", "bd_supplier");
            row.set("supplier_id", supplierObj.get("id"));
            row.set("suppliername", supplierObj.get("name"));
        }
        if (Objects.equals(parentEntitykey, "src_directpur")) {
            row.set("result", ResultStatusEnums.WIN.getValue());
            row.set("orderratio", BigDecimal.TEN.multiply(BigDecimal.TEN));
        }
    }
}
