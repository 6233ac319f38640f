// Replacement for a sibling module: what an entity holds (entries, fields, field kinds), read from its stored records.
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.MemoryStore;

/**
 * The store keeps no form metadata, so an entity's entries and fields are those its stored records
 * hold, and a field's kind follows its values (a multi-select collection, a reference, a number,
 * a date, a flag or text).
 */
public class PdsMetadataUtil {

    /** The entity's entries as "key|name" (the name is the key: no captions are kept). */
    public static List<String> getEntityKey_namesByControlType(String entity, String controlType) {
        List<String> keys = new ArrayList<>();
        for (String entry : getEntryKey(entity)) {
            keys.add(entry + "|" + entry);
        }
        return keys;
    }

    public static List<String> getEntryKey(String entity) {
        Set<String> entries = new LinkedHashSet<>();
        for (DynamicObject record : MemoryStore.get().records(entity)) {
            for (Map.Entry<String, Object> field : record.values().entrySet()) {
                if (isEntry(field.getValue())) {
                    entries.add(field.getKey());
                    for (DynamicObject row : (DynamicObjectCollection) field.getValue()) {
                        for (Map.Entry<String, Object> sub : row.values().entrySet()) {
                            if (isEntry(sub.getValue())) {
                                entries.add(sub.getKey());
                            }
                        }
                    }
                }
            }
        }
        return new ArrayList<>(entries);
    }

    /** Field -> kind (MulBasedataEdit, BasedataEdit, DecimalEdit, DateTimeEdit, CheckBoxEdit, TextEdit). */
    public static Map<String, String> getProTypeMap(String entity, boolean isIncludeEntry) {
        Map<String, String> types = new LinkedHashMap<>();
        for (DynamicObject record : MemoryStore.get().records(entity)) {
            addTypes(record, types, isIncludeEntry);
        }
        return types;
    }

    /** The fields of the entity: header fields, and entry fields as "entry.field" when asked. */
    public static Set<String> getAllProSet(String entity, boolean isIncludeHeader, boolean isIncludeEntry) {
        Set<String> names = new LinkedHashSet<>();
        for (DynamicObject record : MemoryStore.get().records(entity)) {
            for (Map.Entry<String, Object> field : record.values().entrySet()) {
                if (isEntry(field.getValue())) {
                    if (isIncludeEntry) {
                        for (DynamicObject row : (DynamicObjectCollection) field.getValue()) {
                            for (String sub : row.values().keySet()) {
                                names.add(field.getKey() + "." + sub);
                            }
                        }
                    }
                } else if (isIncludeHeader) {
                    names.add(field.getKey());
                }
            }
        }
        return names;
    }

    /** The caption of a field's control: its key, as no captions are kept. */
    public static String getFieldDisplayName(Control control) {
        return control == null ? "" : control.getKey();
    }

    public static List<ComboItem> buildPropComboItems(Map<String, String> items) {
        List<ComboItem> comboItems = new ArrayList<>();
        for (Map.Entry<String, String> item : items.entrySet()) {
            comboItems.add(new ComboItem(item.getValue(), item.getKey()));
        }
        return comboItems;
    }

    private static void addTypes(DynamicObject object, Map<String, String> types, boolean isIncludeEntry) {
        for (Map.Entry<String, Object> field : object.values().entrySet()) {
            Object value = field.getValue();
            if (isEntry(value)) {
                if (isIncludeEntry) {
                    for (DynamicObject row : (DynamicObjectCollection) value) {
                        addTypes(row, types, true);
                    }
                }
            } else if (value != null && !types.containsKey(field.getKey())) {
                types.put(field.getKey(), kind(value));
            }
        }
    }

    private static String kind(Object value) {
        if (value instanceof MulBasedataDynamicObjectCollection) {
            return "MulBasedataEdit";
        }
        if (value instanceof DynamicObject) {
            return "BasedataEdit";
        }
        if (value instanceof BigDecimal || value instanceof Double || value instanceof Float) {
            return "DecimalEdit";
        }
        if (value instanceof Number) {
            return "IntegerEdit";
        }
        if (value instanceof Date) {
            return "DateTimeEdit";
        }
        return value instanceof Boolean ? "CheckBoxEdit" : "TextEdit";
    }

    private static boolean isEntry(Object value) {
        return value instanceof DynamicObjectCollection && !(value instanceof MulBasedataDynamicObjectCollection);
    }
}
