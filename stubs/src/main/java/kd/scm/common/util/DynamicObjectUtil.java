// Replacement for a sibling module: field lists of entities and objects, id lists, entry sequence numbers.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryStore;

public class DynamicObjectUtil {

    /**
     * The select list of an entity's header fields ("a,b,c"), as its records in the store hold them;
     * entries are left out. The primary key "id" is listed only when asked for.
     */
    public static String getSelectfields(String entityName, boolean withId) {
        Set<String> fields = new LinkedHashSet<>();
        if (withId) {
            fields.add("id");
        }
        for (DynamicObject record : MemoryStore.get().records(entityName)) {
            for (Map.Entry<String, Object> field : record.values().entrySet()) {
                if (!"id".equals(field.getKey()) && !(field.getValue() instanceof DynamicObjectCollection)) {
                    fields.add(field.getKey());
                }
            }
        }
        return String.join(",", fields);
    }

    /**
     * The given header fields followed by the fields of one entry ("entry.f"), as the entity's records
     * in the store hold them; the entry row's "id" is listed only when asked for.
     */
    public static String getEntrySelectfields(String headFields, String entityName, String entryName, boolean withId) {
        Set<String> fields = new LinkedHashSet<>();
        if (headFields != null && !headFields.isEmpty()) {
            fields.add(headFields);
        }
        if (withId) {
            fields.add(entryName + ".id");
        }
        for (DynamicObject row : storedRows(entityName, entryName)) {
            for (String key : row.values().keySet()) {
                if (!"id".equals(key)) {
                    fields.add(entryName + "." + key);
                }
            }
        }
        return String.join(",", fields);
    }

    /**
     * The names of the object's properties, for copying values: the fields it holds and those that
     * the store's records of its entity (for an entry row: the rows of that entry in the stored
     * records of its bill) hold. The primary key is not listed, so a copy never takes over an id,
     * nor are entries, which callers copy row by row.
     */
    public static List<String> getDynamicAllProperties(DynamicObject object) {
        Set<String> names = new LinkedHashSet<>(object.values().keySet());
        String name = object.getDataEntityType().getName();
        List<DynamicObject> samples = object.getParent() instanceof DynamicObject
                ? storedRows(((DynamicObject) object.getParent()).getDataEntityType().getName(), name)
                : MemoryStore.get().records(name);
        for (DynamicObject sample : samples) {
            names.addAll(sample.values().keySet());
            for (Map.Entry<String, Object> field : sample.values().entrySet()) {
                if (isEntry(field.getValue())) {
                    names.remove(field.getKey());
                }
            }
        }
        for (Map.Entry<String, Object> field : object.values().entrySet()) {
            if (isEntry(field.getValue())) {
                names.remove(field.getKey());
            }
        }
        names.remove("id");
        return new ArrayList<>(names);
    }

    /** An entry (rows of its own), not a multi-select base-data field. */
    private static boolean isEntry(Object value) {
        return value instanceof DynamicObjectCollection && !(value instanceof MulBasedataDynamicObjectCollection);
    }

    /** The names of an entry type's properties as the type knows them (the primary key left out). */
    public static List<String> getEntryentityProperties(DynamicObjectType entryType) {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty property : entryType.getProperties()) {
            if (!"id".equalsIgnoreCase(property.getName())) {
                names.add(property.getName());
            }
        }
        return names;
    }

    /** The rows of an entry in the stored records of an entity (read only, never created). */
    private static List<DynamicObject> storedRows(String entityName, String entryName) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject record : MemoryStore.get().records(entityName)) {
            Object entry = record.values().get(entryName == null ? null : entryName.toLowerCase());
            if (entry instanceof DynamicObjectCollection) {
                rows.addAll((DynamicObjectCollection) entry);
            }
        }
        return rows;
    }

    /** The values of a field of each object as longs (references give their ids). */
    public static List<Long> col2ListId(List<DynamicObject> objects, String field) {
        List<Long> ids = new ArrayList<>(objects.size());
        for (DynamicObject object : objects) {
            ids.add(object.getLong(field));
        }
        return ids;
    }

    public static List<Long> array2ListId(DynamicObject[] objects, String field) {
        List<Long> ids = new ArrayList<>();
        if (objects != null) {
            for (DynamicObject object : objects) {
                ids.add(object.getLong(field));
            }
        }
        return ids;
    }

    /** Numbers the rows of the entry 1, 2, 3... in field seq. */
    public static void setBillEntrySeq(DynamicObject bill, String entryName) {
        int seq = 1;
        for (DynamicObject row : bill.getDynamicObjectCollection(entryName)) {
            row.set("seq", seq++);
        }
    }
}
