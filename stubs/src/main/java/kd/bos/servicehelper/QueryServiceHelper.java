// Stand-in for the host platform: queries on the in-memory store that return flat rows.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return query(entityName, selectFields, filters, orderBys, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        List<Object[]> rows = select(entityName, selectFields, filters, orderBys);
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (Object[] row : rows) {
            if (top >= 0 && result.size() >= top) {
                break;
            }
            result.add((DynamicObject) row[0]);
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        List<String> filterPaths = filterPaths(filters);
        for (DynamicObject record : MemoryStore.get().records(entityName)) {
            if (matches(record, filters, filterPaths, new LinkedHashMap<>())) {
                return true;
            }
        }
        return false;
    }

    public static boolean exists(String entityName, Object pk) {
        return MemoryStore.get().contains(entityName, pk);
    }

    /**
     * algoKey is ignored in this stub.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return new DataSet(query(entityName, selectFields, filters, orderBys, -1));
    }

    /**
     * The rows of a query, each as {row, sort keys...}: one row per record, or one per entry row when
     * the select list reads an entry's fields. Filters on that entry's fields are read from the row,
     * and the conditions on another entry's fields from one row of it.
     */
    static List<Object[]> select(String entityName, String selectFields, QFilter[] filters, String orderBys) {
        List<String[]> fields = parseSelect(selectFields);
        List<String[]> orders = parseOrder(orderBys);
        List<Object[]> result = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (String[] field : fields) {
            paths.add(field[0]);
        }
        for (String[] order : orders) {
            paths.add(order[0]);
        }
        List<String> filterPaths = filterPaths(filters);
        for (DynamicObject record : MemoryStore.get().records(entityName)) {
            for (Map<String, DynamicObject> binding : expand(record, paths, new LinkedHashMap<>())) {
                if (!matches(record, filters, filterPaths, binding)) {
                    continue;
                }
                DynamicObject row = new DynamicObject(new DynamicObjectType(entityName));
                for (String[] field : fields) {
                    List<Object> values = QFilter.values(record, field[0], binding);
                    row.values().put(field[1], values.isEmpty() ? null : values.get(0));
                }
                Object[] item = new Object[orders.size() + 1];
                item[0] = row;
                for (int i = 0; i < orders.size(); i++) {
                    List<Object> values = QFilter.values(record, orders.get(i)[0], binding);
                    item[i + 1] = values.isEmpty() ? null : values.get(0);
                }
                result.add(item);
            }
        }
        if (!orders.isEmpty()) {
            result.sort(comparator(orders));
        }
        return result;
    }

    /** The paths the filters read. */
    private static List<String> filterPaths(QFilter[] filters) {
        List<String> paths = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                paths.addAll(filter.getProperties());
            }
        }
        return paths;
    }

    /** Whether the filters hold on the record with the rows bound and one row of each other entry they read (filterPaths). */
    private static boolean matches(DynamicObject record, QFilter[] filters, List<String> filterPaths,
            Map<String, DynamicObject> binding) {
        for (Map<String, DynamicObject> joined : expand(record, filterPaths, binding)) {
            if (QFilter.matchesAll(record, filters, joined)) {
                return true;
            }
        }
        return false;
    }

    private static Comparator<Object[]> comparator(List<String[]> orders) {
        return (a, b) -> {
            for (int i = 0; i < orders.size(); i++) {
                Integer order = compareNullable(a[i + 1], b[i + 1]);
                if (order != 0) {
                    return "desc".equals(orders.get(i)[1]) ? -order : order;
                }
            }
            return 0;
        };
    }

    private static int compareNullable(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        Integer order = QFilter.compare(a, b);
        return order == null ? 0 : order;
    }

    /**
     * The entry rows a record yields for the paths read: one binding (entry key -> row) per row of the
     * deepest entry that a path goes through, beside the rows already bound; a record without such
     * rows yields the bound rows alone.
     */
    private static List<Map<String, DynamicObject>> expand(DynamicObject record, List<String> paths,
            Map<String, DynamicObject> start) {
        List<Map<String, DynamicObject>> bindings = new ArrayList<>();
        bindings.add(start);
        List<String> prefixes = new ArrayList<>();
        for (String path : paths) {
            String prefix = entryPrefix(record, path.toLowerCase());
            if (prefix != null && !prefixes.contains(prefix)) {
                prefixes.add(prefix);
            }
        }
        prefixes.sort(Comparator.comparingInt(String::length));
        prefixes.removeAll(start.keySet());
        for (String prefix : prefixes) {
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> binding : bindings) {
                DynamicObject owner = record;
                String relative = prefix;
                for (Map.Entry<String, DynamicObject> bound : binding.entrySet()) {
                    if (prefix.startsWith(bound.getKey() + ".")) {
                        owner = bound.getValue();
                        relative = prefix.substring(bound.getKey().length() + 1);
                    }
                }
                Object rows = owner.values().get(relative);
                if (!(rows instanceof DynamicObjectCollection) || ((DynamicObjectCollection) rows).isEmpty()) {
                    next.add(binding);
                    continue;
                }
                for (DynamicObject row : (DynamicObjectCollection) rows) {
                    Map<String, DynamicObject> extended = new LinkedHashMap<>(binding);
                    extended.put(prefix, row);
                    next.add(extended);
                }
            }
            bindings = next;
        }
        return bindings;
    }

    /** The longest leading part of a path that names an entry (not a multi-value field) of the record. */
    private static String entryPrefix(DynamicObject record, String path) {
        String[] parts = path.split("\\.");
        DynamicObject current = record;
        String found = null;
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < parts.length - 1 && current != null; i++) {
            prefix.append(i == 0 ? "" : ".").append(parts[i]);
            Object value = current.values().get(parts[i]);
            if (value instanceof DynamicObjectCollection
                    && !(value instanceof kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection)) {
                found = prefix.toString();
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                current = rows.isEmpty() ? null : rows.get(0);
            } else if (value instanceof DynamicObject) {
                return found;
            } else {
                current = null;
            }
        }
        return found;
    }

    /** "a.b c, d as e, f" -> {path, key} pairs; the key is the alias, or the path as written. */
    static List<String[]> parseSelect(String selectFields) {
        List<String[]> fields = new ArrayList<>();
        if (selectFields == null) {
            return fields;
        }
        for (String item : selectFields.split(",")) {
            String text = item.trim();
            if (text.isEmpty()) {
                continue;
            }
            String[] words = text.split("\\s+");
            String path = words[0].toLowerCase();
            String key = words.length >= 3 && "as".equalsIgnoreCase(words[1]) ? words[2]
                    : words.length == 2 ? words[1] : words[0];
            fields.add(new String[] {path, key.toLowerCase()});
        }
        return fields;
    }

    private static List<String[]> parseOrder(String orderBys) {
        List<String[]> orders = new ArrayList<>();
        if (orderBys == null) {
            return orders;
        }
        for (String item : orderBys.split(",")) {
            String[] words = item.trim().split("\\s+");
            if (!words[0].isEmpty()) {
                orders.add(new String[] {words[0].toLowerCase(), words.length > 1 ? words[1].toLowerCase() : "asc"});
            }
        }
        return orders;
    }
}
