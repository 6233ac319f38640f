// Replacement for a sibling module: the bill templates and the component bills of a bill.
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Entities and fields:
 * - a template is a pds_tplconfig record (number, biznode, isdefault) whose entry "compentry" lists
 *   its components (component: pds_compreg, bizobject: the component's entity name);
 * - a bill names its template in "template" and lists the components it shows in the entry
 *   "tplentry" (tmp_template, tmp_component, tmp_bizobject);
 * - a component bill is a record of the component's entity with parentid (the bill's id),
 *   pentitykey (the bill's entity) and entitykey (the component's entity);
 * - purchase-list components are the enabled pds_compreg registrations of the node whose business
 *   object is src_purlist (biznode.bizobject), by bizobject.number.
 */
public class TemplateUtil {

    /** The components of the bill's own template in its tplentry (all rows when it has no template). */
    public static List<String> getCompKeyListByTplEntry(DynamicObject billObj) {
        return getCompKeyListByTplEntry(billObj, true);
    }

    /** The components in the bill's tplentry: of its own template only, or of every template. */
    public static List<String> getCompKeyListByTplEntry(DynamicObject billObj, boolean isOwnTemplateOnly) {
        Set<String> compKeys = new LinkedHashSet<>();
        if (billObj == null) {
            return new ArrayList<>();
        }
        long templateId = PdsCommonUtils.object2Long(billObj.get("template"));
        for (DynamicObject row : billObj.getDynamicObjectCollection("tplentry")) {
            String compKey = row.getString("tmp_bizobject").trim();
            boolean ownTemplate = templateId == 0L || PdsCommonUtils.object2Long(row.get("tmp_template")) == templateId;
            if (!compKey.isEmpty() && (!isOwnTemplateOnly || ownTemplate)) {
                compKeys.add(compKey);
            }
        }
        return new ArrayList<>(compKeys);
    }

    public static List<String> getAllCompKeyListByTplEntry(DynamicObject billObj) {
        return getCompKeyListByTplEntry(billObj, false);
    }

    /** The components of the bill's template. */
    public static List<String> getCompKeyList(DynamicObject billObj) {
        return billObj == null ? new ArrayList<>() : getCompKeyListByTemplate(template(billObj.get("template")));
    }

    /** The components that a template (pds_tplconfig) lists in its compentry. */
    public static List<String> getCompKeyListByTemplate(DynamicObject template) {
        Set<String> compKeys = new LinkedHashSet<>();
        DynamicObject stored = template(template);
        if (stored != null) {
            for (DynamicObject row : stored.getDynamicObjectCollection("compentry")) {
                String compKey = bizObject(row);
                if (!compKey.isEmpty()) {
                    compKeys.add(compKey);
                }
            }
        }
        return new ArrayList<>(compKeys);
    }

    /** The entity names of every enabled purchase-list component registration. */
    public static Set<String> getPurListCompKeySet() {
        Set<String> compKeys = new LinkedHashSet<>();
        for (DynamicObject record : MemoryStore.get().records("pds_compreg")) {
            if ((MemoryStore.values(record, "biznode.bizobject").contains("src_purlist")
                    || MemoryStore.values(record, "biznode.bizobject.number").contains("src_purlist"))
                    && ExtParameterUtils.convertToBoolen(record.get("enable"))) {
                String compKey = bizObject(record);
                if (!compKey.isEmpty()) {
                    compKeys.add(compKey);
                }
            }
        }
        return compKeys;
    }

    /** The default template (isdefault) of the business node with this number, or null. */
    public static DynamicObject getDefaultTemplate(String nodeNumber) {
        QFilter filter = new QFilter("biznode.number", "=", nodeNumber).and("isdefault", "=", true);
        return BusinessDataServiceHelper.loadSingle("pds_tplconfig", "id", filter.toArray());
    }

    /** Rebuilds the bill's tplentry from the template's components. */
    public static void createTplEntryDataByTemplate(DynamicObject billObj, DynamicObject template) {
        DynamicObjectCollection rows = billObj.getDynamicObjectCollection("tplentry");
        rows.clear();
        DynamicObject stored = template(template);
        if (stored == null) {
            return;
        }
        int seq = 1;
        for (DynamicObject compRow : stored.getDynamicObjectCollection("compentry")) {
            DynamicObject row = rows.addNew();
            row.set("seq", seq++);
            row.set("tmp_template", stored);
            row.set("tmp_component", compRow.get("component"));
            row.set("tmp_bizobject", bizObject(compRow));
        }
    }

    /** Gives the target bill the tplentry rows of the source bill. */
    public static void createTplEntryData(DynamicObject source, DynamicObject target) {
        DynamicObjectCollection rows = target.getDynamicObjectCollection("tplentry");
        rows.clear();
        for (DynamicObject sourceRow : source.getDynamicObjectCollection("tplentry")) {
            DynamicObject row = rows.addNew();
            for (Map.Entry<String, Object> field : sourceRow.values().entrySet()) {
                if (!"id".equals(field.getKey())) {
                    row.set(field.getKey(), field.getValue());
                }
            }
        }
    }

    /** The bill's component bill of this entity, or null. */
    public static DynamicObject getCompData(DynamicObject billObj, String compKey) {
        return billObj == null ? null : find(billObj.getPkValue(), null, compKey);
    }

    public static DynamicObject getComponentData(Object billId, String parentEntity, String compKey) {
        return find(billId, parentEntity, compKey);
    }

    public static DynamicObject getComponentData(String billId, String compKey) {
        return find(billId, null, compKey);
    }

    /** Creates and saves an empty component bill of the given bill. */
    public static DynamicObject createCompData(String parentEntity, long parentId, String compKey) {
        DynamicObject compObj = BusinessDataServiceHelper.newDynamicObject(compKey);
        compObj.set("parentid", parentId);
        compObj.set("pentitykey", parentEntity);
        compObj.set("entitykey", compKey);
        compObj.set("billstatus", "A");
        compObj.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[] {compObj});
        return compObj;
    }

    /** The filter of a bill's component bills. */
    public static QFilter getComponentQfilter(String billId, String compKey) {
        return new QFilter("parentid", "=", billId);
    }

    /** The filter of a bill's component bills kept under one of the given parent entities. */
    public static QFilter getComponentQfilter(String billId, Set<String> parentEntities, String compKey) {
        return new QFilter("parentid", "=", billId).and("pentitykey", "in", parentEntities);
    }

    /**
     * Loads the records that match into an entry of the view's bill, without the excluded fields:
     * the entry's rows are replaced unless append is asked. Each row is new and names the record it
     * came from in "srcentryid".
     */
    public static void loadCompEntryData(IFormView view, String entity, QFilter filter, Set<String> excludedFields,
            String entryKey, String orderBy, boolean isAppend) {
        DynamicObjectCollection rows = view.getModel().getEntryEntity(entryKey);
        if (!isAppend) {
            rows.clear();
        }
        for (DynamicObject record : BusinessDataServiceHelper.load(entity, "id", filter.toArray(), orderBy)) {
            DynamicObject row = rows.addNew();
            for (Map.Entry<String, Object> field : record.values().entrySet()) {
                if (!excludedFields.contains(field.getKey()) && !"id".equals(field.getKey())) {
                    row.set(field.getKey(), field.getValue());
                }
            }
            row.set("srcentryid", record.getPkValue());
        }
        view.updateView(entryKey);
    }

    private static DynamicObject find(Object billId, String parentEntity, String compKey) {
        if (billId == null || compKey == null) {
            return null;
        }
        for (DynamicObject record : MemoryStore.get().records(compKey)) {
            String pentity = record.getString("pentitykey");
            if (String.valueOf(billId).equals(record.getString("parentid"))
                    && (parentEntity == null || pentity.isEmpty() || parentEntity.equals(pentity))) {
                return BusinessDataServiceHelper.loadSingle(record.getPkValue(), compKey);
            }
        }
        return null;
    }

    /** The stored template a reference, id or object names. */
    private static DynamicObject template(Object template) {
        long id = PdsCommonUtils.object2Long(template);
        return id == 0L ? null : BusinessDataServiceHelper.loadSingle(id, "pds_tplconfig");
    }

    /** A component's entity name: bizobject as text, or the number of the entity it references. */
    private static String bizObject(DynamicObject row) {
        Object value = row.get("bizobject");
        if (value instanceof DynamicObject) {
            return MemoryStore.resolve((DynamicObject) value).getString("number");
        }
        return value == null ? "" : value.toString().trim();
    }
}
