// Replacement for a sibling module: captions and items of drop-down (combo) fields.
package kd.scm.pds.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Combo items are records of entity bos_comboitem in the store: entity (entity name), field (field
 * key), value, caption. A field with no item records offers the values its stored records hold.
 */
public class ComboEditUtils {

    private static final String COMBO_ITEM = "bos_comboitem";

    /** The caption of the value (of each value for a multi-select ",A,B,"); the value when none is defined. */
    public static String getComboKeyByValue(DynamicObject billObj, String field, String value) {
        if (value == null) {
            return null;
        }
        Map<String, Object> items = getItems(rootEntity(billObj), field);
        if (value.startsWith(",") && value.length() > 1) {
            StringBuilder captions = new StringBuilder();
            for (String single : value.substring(1).split(",")) {
                if (!single.isEmpty()) {
                    captions.append(captions.length() == 0 ? "" : ",").append(caption(items, single));
                }
            }
            return captions.toString();
        }
        return caption(items, value);
    }

    /** value -> caption of every item of an entry's combo field. */
    public static Map<String, Object> getComboKeyValueMapFromEntry(String entityName, String entryKey, String field) {
        Map<String, Object> items = getItems(entityName, field);
        if (items.isEmpty()) {
            for (DynamicObject record : MemoryStore.get().records(entityName)) {
                for (Object value : MemoryStore.values(record, entryKey + "." + field)) {
                    if (value != null && !"".equals(value)) {
                        items.put(String.valueOf(value), String.valueOf(value));
                    }
                }
            }
        }
        return items;
    }

    private static Map<String, Object> getItems(String entityName, String field) {
        Map<String, Object> items = new LinkedHashMap<>();
        QFilter filter = new QFilter("entity", "=", entityName).and("field", "=", field);
        for (DynamicObject item : QueryServiceHelper.query(COMBO_ITEM, "value,caption", filter.toArray(), "id")) {
            items.put(item.getString("value"), item.getString("caption"));
        }
        return items;
    }

    private static String caption(Map<String, Object> items, String value) {
        Object caption = items.get(value);
        return caption == null ? value : String.valueOf(caption);
    }

    private static String rootEntity(DynamicObject obj) {
        DynamicObject root = obj;
        while (root.getParent() instanceof DynamicObject) {
            root = (DynamicObject) root.getParent();
        }
        return root.getDataEntityType().getName();
    }
}
