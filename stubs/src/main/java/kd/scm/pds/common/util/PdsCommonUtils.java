// Replacement for a sibling module: conversions, copies, saves and lookups shared by sourcing bills.
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * Entities read here besides the bills themselves: field mappings are pds_fieldmapper records
 * (sourceentity, targetentity, entry "entryentity" of sourcefield / targetfield); flow parameters
 * (isopenbysupplier, isShowTenderBeforeBidOpen, isShowPurlistItemBeforeOpen) come from the bill's
 * flow config (pds_flowconfig, see ExtParameterUtils); system parameters from ParamUtil; business
 * nodes from pds_biznode (number, bizobject); supplier users from pur_supuser (user, bizpartner).
 */
public class PdsCommonUtils {

    private static final String APP = "0DUM2+6E41IA";

    // ---------------------------------------------------------------- conversions

    /** The value as a long; 0 for null or a text that is no number (e.g. the key part "201_71"). */
    public static long object2Long(Object value) {
        try {
            return DynamicObject.toLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static int object2Integer(Object value) {
        return (int) DynamicObject.toLong(value);
    }

    public static String object2String(Object value, String defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
    }

    public static boolean object2Boolean(Object value) {
        return ExtParameterUtils.convertToBoolen(value);
    }

    public static BigDecimal object2BigDecimal(Object value) {
        return DynamicObject.toBigDecimal(value);
    }

    public static Date object2Date(Object value) {
        return DynamicObject.toDate(value);
    }

    public static DynamicObject object2DynamicObject(Object value) {
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public static DynamicObjectCollection object2DynamicObjectCollection(Object value) {
        return value instanceof DynamicObjectCollection ? (DynamicObjectCollection) value : null;
    }

    @SafeVarargs
    public static <T> Set<T> buildSet(T... values) {
        return new LinkedHashSet<>(Arrays.asList(values));
    }

    public static String buildString(Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            text.append(part);
        }
        return text.toString();
    }

    public static <T> Set<T> getIntersectSet(Set<T> first, Set<T> second) {
        Set<T> result = new LinkedHashSet<>(first);
        result.retainAll(second);
        return result;
    }

    public static <T> List<T> getIntersectList(List<T> first, List<T> second) {
        List<T> result = new ArrayList<>(first);
        result.retainAll(second);
        return result;
    }

    /** A stream filter that lets through the first element of each key. */
    public static <T> Predicate<T> distinctByKey(Function<? super T, ?> key) {
        Set<Object> seen = Collections.newSetFromMap(new ConcurrentHashMap<>());
        return element -> seen.add(key.apply(element));
    }

    /** The key of a supplier's quote: "supplier_package" by package, else "supplier". */
    public static String getSup_Pkg_Key(DynamicObject row, boolean isByPackage) {
        return getSup_Pkg_Key(row, isByPackage, 0L, 0L);
    }

    /**
     * As above; a non-zero supplier or package id replaces the row's. A query row that selected
     * "supplier.id" and "package.id" gives its ids under those names.
     */
    public static String getSup_Pkg_Key(DynamicObject row, boolean isByPackage, long supplierId, long packageId) {
        long supplier = supplierId != 0L ? supplierId
                : object2Long(row.get("supplier") != null ? row.get("supplier") : row.get("supplier.id"));
        long pkg = packageId != 0L ? packageId
                : object2Long(row.get("package") != null ? row.get("package") : row.get("package.id"));
        return isByPackage ? supplier + "_" + pkg : String.valueOf(supplier);
    }

    public static String getPageIdKey(IFormView view, String entityId, String key) {
        return entityId + "_" + key;
    }

    // ---------------------------------------------------------------- store

    public static void saveDynamicObjects(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[] {object});
    }

    public static void saveDynamicObjects(DynamicObject[] objects) {
        SaveServiceHelper.save(objects);
    }

    public static void saveDynamicObjects(Collection<DynamicObject> objects) {
        SaveServiceHelper.save(objects.toArray(new DynamicObject[0]));
    }

    public static DynamicObject[] loadBillObjsByQFilter(String entity, QFilter filter) {
        return BusinessDataServiceHelper.load(entity, "id", filter == null ? null : filter.toArray());
    }

    /** The stored bill (references resolved), or the context's bill when the store has none. */
    public static DynamicObject getBillObjFromContext(ExtPluginContext context, long billId, String entity) {
        DynamicObject billObj = BusinessDataServiceHelper.loadSingle(billId, entity);
        return billObj == null ? context.getBillObj() : billObj;
    }

    /** Gives an object without an id the next id of the store. */
    public static void setPrimaryKey(DynamicObject object) {
        if (object2Long(object.getPkValue()) == 0L) {
            object.set("id", MemoryStore.get().nextId());
        }
    }

    /** Gives the bill a new number by the entity's code rule (a copied bill gets its own number). */
    public static void setBillNo(String entity, DynamicObject billObj) {
        billObj.set("billno", CodeRuleServiceHelper.getNumber(entity, billObj, null));
    }

    public static void setObjectValueFromMap(DynamicObject object, Map<String, Object> values) {
        if (values != null) {
            for (Map.Entry<String, Object> value : values.entrySet()) {
                object.set(value.getKey(), value.getValue());
            }
        }
    }

    public static void cleanExcludedFieldValue(DynamicObject object, Set<String> excludedFields) {
        for (String field : excludedFields) {
            if (!"id".equalsIgnoreCase(field)) {
                object.values().remove(field.toLowerCase());
            }
        }
    }

    public static OperationResult doOperation(DynamicObject billObj, String operation) {
        return OperationServiceHelper.executeOperate(operation, billObj.getDataEntityType().getName(),
                new DynamicObject[] {billObj}, OperateOption.create());
    }

    public static OperationResult doOperation(String entity, Object[] billIds, String operation, OperateOption option) {
        return OperationServiceHelper.executeOperate(operation, entity, billIds, option == null ? OperateOption.create() : option);
    }

    /**
     * Unaudits the project's node bill of the entity (same id as the project) when the flow has that
     * node and the bill is audited; null when there is nothing to unaudit.
     */
    public static OperationResult unAuditCurrentNode(long projectId, DynamicObject projectObj, String entityName) {
        boolean inFlow = false;
        for (DynamicObject node : PdsFlowConfigUtils.getPlainNode(projectObj)) {
            inFlow |= entityName.equals(node.getString("bizobject")) || entityName.equals(node.getString("subbizobject"));
        }
        DynamicObject nodeBill = BusinessDataServiceHelper.loadSingle(projectId, entityName);
        if (!inFlow || nodeBill == null || !"C".equals(nodeBill.getString("billstatus"))) {
            return null;
        }
        return doOperation(entityName, new Object[] {projectId}, "unaudit", null);
    }

    public static long getBasedataIdByNumber(String entity, String number) {
        DynamicObject row = QueryServiceHelper.queryOne(entity, "id", new QFilter("number", "=", number).toArray());
        return row == null ? 0L : row.getLong("id");
    }

    /** The business node (pds_biznode) whose business object is the entity; 0 if none. */
    public static long getNodeIdByEntityName(String entityName) {
        DynamicObject row = QueryServiceHelper.queryOne("pds_biznode", "id", new QFilter("bizobject", "=", entityName).toArray());
        return row == null ? 0L : row.getLong("id");
    }

    public static long getProjectIdByProjectNo(String billNo) {
        DynamicObject row = QueryServiceHelper.queryOne("src_project", "id", new QFilter("billno", "=", billNo).toArray());
        return row == null ? 0L : row.getLong("id");
    }

    /** The project's placeholder package for lines not grouped into a package ("ByItem"). */
    public static DynamicObject getNoPackageNameObj(long projectId) {
        QFilter filter = new QFilter("project", "=", projectId).and("packagename", "=", "ByItem");
        return BusinessDataServiceHelper.loadSingle("src_packagef7", "id", filter.toArray());
    }

    /** The sourcing bills that are not the project itself but name it in their field "project". */
    public static Set<String> getNotProjectBill() {
        return buildSet("src_negotiatebill", "src_question", "src_bidchange", "src_bidopenapply", "src_scoretask");
    }

    // ---------------------------------------------------------------- copies

    /**
     * Copies the listed properties (all of the source's when null) except the excluded ones and the
     * id; a target name is the property plus the suffix. A seq of 0 or more is written to "seq".
     */
    public static void copyDynamicObjectValue(DynamicObject source, DynamicObject target, Collection<?> properties,
            Set<String> excludedFields, int seq) {
        copyDynamicObjectValue(source, target, properties, excludedFields, seq, "");
    }

    public static void copyDynamicObjectValue(DynamicObject source, DynamicObject target, Collection<?> properties,
            Set<String> excludedFields, int seq, String suffix) {
        for (String name : propertyNames(source, properties)) {
            String key = name.toLowerCase();
            if ("id".equals(key) || (excludedFields != null && (excludedFields.contains(name) || excludedFields.contains(key)))
                    || !source.values().containsKey(key)) {
                continue;
            }
            target.set(key + suffix, copyValue(source.values().get(key), target));
        }
        if (seq >= 0) {
            target.set("seq", seq);
        }
    }

    /** Writes the listed properties of the source (but the excluded ones) to an entry row of the model. */
    public static void copyDynamicObjectValue(DynamicObject source, Collection<?> properties, Set<String> excludedFields,
            IDataModel model, int rowIndex) {
        if (source == null) {
            return;
        }
        for (String name : propertyNames(source, properties)) {
            String key = name.toLowerCase();
            if (!"id".equals(key) && (excludedFields == null || !excludedFields.contains(name)) && source.values().containsKey(key)) {
                model.setValue(key, copyValue(source.values().get(key), null), rowIndex);
            }
        }
    }

    /** The names of the properties: given as names or as property objects; all of the source's when null. */
    private static List<String> propertyNames(DynamicObject source, Collection<?> properties) {
        List<String> names = new ArrayList<>();
        if (properties == null) {
            names.addAll(source.values().keySet());
            return names;
        }
        for (Object property : properties) {
            names.add(property instanceof IDataEntityProperty ? ((IDataEntityProperty) property).getName() : String.valueOf(property));
        }
        return names;
    }

    /** Copies the rows of an entry (the given rows, or the source object's entry) into the target's entry. */
    public static void copyDynamicObjectEntryValue(Collection<DynamicObject> sourceRows, DynamicObject sourceObj, String sourceEntry,
            DynamicObject targetObj, String targetEntry, Set<String> excludedFields) {
        copyDynamicObjectEntryValue(sourceRows, sourceObj, sourceEntry, targetObj, targetEntry, excludedFields, false, true);
    }

    /**
     * As above; the target's rows are cleared first if asked, and rows keep the source ids unless new
     * ids are asked. A row given a new id keeps its source row's id in the entry's link field
     * ("&lt;entry&gt;_entryid") where the target's rows have one.
     */
    public static void copyDynamicObjectEntryValue(Collection<DynamicObject> sourceRows, DynamicObject sourceObj, String sourceEntry,
            DynamicObject targetObj, String targetEntry, Set<String> excludedFields, boolean isClear, boolean isNewId) {
        Collection<DynamicObject> rows = sourceRows != null ? sourceRows : sourceObj.getDynamicObjectCollection(sourceEntry);
        DynamicObjectCollection targetRows = targetObj.getDynamicObjectCollection(targetEntry);
        if (isClear) {
            targetRows.clear();
        }
        for (DynamicObject row : new ArrayList<>(rows)) {
            DynamicObject newRow = targetRows.addNew();
            copyDynamicObjectValue(row, newRow, null, excludedFields, -1);
            if (!isNewId) {
                newRow.set("id", row.getPkValue());
            } else if (newRow.getDynamicObjectType().getProperty(targetEntry + "_entryid") != null) {
                newRow.set(targetEntry + "_entryid", row.getPkValue());
            }
        }
    }

    /**
     * Applies the field mappings (pds_fieldmapper) from the source entity to the target entity. The
     * objects are looked up in the maps by "id_entity"; one missing there is loaded from the store,
     * and a loaded target is put in the target map for the caller to save.
     */
    public static void copyDynamicObjectValueByFieldMap(String sourceEntity, long sourceId, Map<String, DynamicObject> sourceMap,
            String targetEntity, long targetId, Map<String, DynamicObject> targetMap) {
        List<String[]> mappings = fieldMappings(sourceEntity, targetEntity);
        if (mappings.isEmpty()) {
            return;
        }
        String sourceKey = buildString(sourceId, "_", sourceEntity);
        String targetKey = buildString(targetId, "_", targetEntity);
        DynamicObject source = sourceMap.get(sourceKey);
        if (source == null) {
            source = BusinessDataServiceHelper.loadSingle(sourceId, sourceEntity);
        }
        DynamicObject target = targetMap.get(targetKey);
        if (target == null) {
            target = BusinessDataServiceHelper.loadSingle(targetId, targetEntity);
            if (target == null) {
                target = BusinessDataServiceHelper.newDynamicObject(targetEntity);
                target.set("id", targetId);
            }
            targetMap.put(targetKey, target);
        }
        if (source == null) {
            return;
        }
        for (String[] mapping : mappings) {
            target.set(mapping[1], copyValue(source.get(mapping[0]), target));
        }
    }

    /** The source fields that the field mappings from the source to the target entity copy. */
    public static List<String> getPropertiesFromFieldMapper(String sourceEntity, String targetEntity) {
        List<String> properties = new ArrayList<>();
        for (String[] mapping : fieldMappings(sourceEntity, targetEntity)) {
            properties.add(mapping[0]);
        }
        return properties;
    }

    private static List<String[]> fieldMappings(String sourceEntity, String targetEntity) {
        List<String[]> mappings = new ArrayList<>();
        QFilter filter = new QFilter("sourceentity", "=", sourceEntity).and("targetentity", "=", targetEntity);
        for (DynamicObject mapper : BusinessDataServiceHelper.load("pds_fieldmapper", "id", filter.toArray())) {
            for (DynamicObject row : mapper.getDynamicObjectCollection("entryentity")) {
                String sourceField = row.getString("sourcefield").trim();
                String targetField = row.getString("targetfield").trim();
                if (!sourceField.isEmpty()) {
                    mappings.add(new String[] {sourceField, targetField.isEmpty() ? sourceField : targetField});
                }
            }
        }
        return mappings;
    }

    /** A copy of a multi-value (or entry) field of the object. */
    public static DynamicObjectCollection cloneCols(DynamicObject object, String field) {
        return cloneCols(object.getDynamicObjectCollection(field));
    }

    public static DynamicObjectCollection cloneCols(DynamicObjectCollection rows) {
        return (DynamicObjectCollection) copyValue(rows, null);
    }

    /** A copy of an attachment field (its rows name bos_attachment records). */
    public static DynamicObjectCollection cloneAttachment(DynamicObject object, String field) {
        return cloneCols(object, field);
    }

    private static Object copyValue(Object value, DynamicObject owner) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            boolean multi = rows instanceof MulBasedataDynamicObjectCollection;
            DynamicObjectCollection copied = multi ? new MulBasedataDynamicObjectCollection(rows.getDynamicObjectType(), owner)
                    : new DynamicObjectCollection(rows.getDynamicObjectType(), owner);
            for (DynamicObject row : rows) {
                DynamicObject copiedRow = new DynamicObject(row.getDynamicObjectType(), copied);
                for (Map.Entry<String, Object> field : row.values().entrySet()) {
                    if (multi || !"id".equals(field.getKey())) {
                        copiedRow.values().put(field.getKey(), copyValue(field.getValue(), copiedRow));
                    }
                }
                copied.add(copiedRow);
            }
            return copied;
        }
        return value instanceof Date ? new Date(((Date) value).getTime()) : value;
    }

    // ---------------------------------------------------------------- base data names

    public static String getBaseDataName(DynamicObject object) {
        return object == null ? "" : MemoryStore.resolve(object).getString("name");
    }

    public static String getMultiBaseDataName(DynamicObjectCollection rows) {
        List<String> names = new ArrayList<>();
        for (DynamicObject row : rows) {
            Object value = row.get("fbasedataid");
            names.add(value instanceof DynamicObject ? getBaseDataName((DynamicObject) value) : row.getString("name"));
        }
        return String.join(",", names);
    }

    public static Set<Long> getMultiBaseDataIdSet(DynamicObjectCollection rows) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject row : rows) {
            Object value = row.get("fbasedataid");
            ids.add(value == null ? object2Long(row.get("fbasedataid_id")) : object2Long(value));
        }
        return ids;
    }

    // ---------------------------------------------------------------- flow and system parameters

    public static boolean isOpenBySupplier(DynamicObject billObj) {
        return object2Boolean(flowParameter(billObj, "isopenbysupplier", false));
    }

    public static boolean isOpenBySupplier(long projectId) {
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, "src_project");
        return projectObj != null && isOpenBySupplier(projectObj);
    }

    public static boolean isShowTenderBeforeBidOpen(DynamicObject billObj) {
        return object2Boolean(flowParameter(billObj, "isShowTenderBeforeBidOpen", false));
    }

    public static boolean isShowPurlistItemBeforeOpen(DynamicObject billObj) {
        return object2Boolean(flowParameter(billObj, "isShowPurlistItemBeforeOpen", false));
    }

    /** Whether the project is managed by package (managetype "2"). */
    public static Boolean isByPackage(DynamicObject projectObj) {
        return "2".equals(projectObj.getString("managetype"));
    }

    /** A parameter of the bill's flow config: its srctype, or that of the project it names. */
    private static Object flowParameter(DynamicObject billObj, String name, Object defaultValue) {
        DynamicObject projectObj = billObj;
        if (billObj.get("srctype") == null) {
            Object project = billObj.get("projectf7") != null ? billObj.get("projectf7") : billObj.get("project");
            long projectId = object2Long(project);
            projectObj = projectId == 0L ? billObj : BusinessDataServiceHelper.loadSingle(projectId, "src_project");
            if (projectObj == null) {
                return defaultValue;
            }
        }
        return ExtParameterUtils.getExtParameterValueById("pds_flowconfig", object2Long(projectObj.get("srctype")), name,
                defaultValue, object2Long(projectObj.getPkValue()));
    }

    /** The system parameter "connecterp": how contracts reach the ERP ("0" when unset). */
    public static String getConnectErp() {
        return object2String(ParamUtil.getParamObj(APP, "connecterp"), "0");
    }

    public static boolean isSaveStatus(DynamicObject billObj) {
        return "A".equals(billObj.getString("billstatus"));
    }

    // ---------------------------------------------------------------- views and users

    public static Object getCustomParamValue(IFormView view, String key) {
        return view.getFormShowParameter().getCustomParams().get(key);
    }

    public static Map<String, Object> getCustomParamMap(IFormView view) {
        return view.getFormShowParameter().getCustomParams();
    }

    /** Whether the view shows a bill (a form whose model holds a stored entity), not a list. */
    public static boolean isValidBillType(IFormView view) {
        return view != null && view.getModel() != null && view.getModel().getDataEntity() != null;
    }

    public static void refreshParentView(IFormView view) {
        IFormView parent = view.getParentView();
        if (parent != null) {
            parent.updateView();
            view.sendFormAction(parent);
        }
    }

    /** Adds the users of the specially named supplier users (pur_supuser ids) to the users. */
    public static void getSupUser(Collection<Long> specialSupUserIds, Collection<Long> userIds) {
        if (specialSupUserIds.isEmpty()) {
            return;
        }
        for (DynamicObject supUser : QueryServiceHelper.query("pur_supuser", "id,user",
                new QFilter[] {new QFilter("id", "in", specialSupUserIds)})) {
            long userId = supUser.getLong("user");
            if (userId != 0L && !userIds.contains(userId)) {
                userIds.add(userId);
            }
        }
    }

    /** The suppliers (bd_supplier) of the business partners whose supplier user is the current user. */
    public static List<Long> getSupplierByUserOfBizPartner() {
        Set<Long> bizPartners = new LinkedHashSet<>();
        QFilter userFilter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
        for (DynamicObject row : QueryServiceHelper.query("pur_supuser", "bizpartner", userFilter.toArray())) {
            bizPartners.add(row.getLong("bizpartner"));
        }
        List<Long> suppliers = new ArrayList<>();
        if (!bizPartners.isEmpty()) {
            for (DynamicObject row : QueryServiceHelper.query("bd_supplier", "id", new QFilter("bizpartner", "in", bizPartners).toArray())) {
                suppliers.add(row.getLong("id"));
            }
        }
        return suppliers;
    }

    /** The client address of the current request. */
    public static String getLoginIp() {
        return RequestContext.get().getLoginIP();
    }
}
