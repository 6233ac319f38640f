// Stand-in for the host platform: a query filter evaluated on the in-memory store's records.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;

    private final String cp;

    private final Object value;

    /** the filters joined to this one, in order: each is "and" or "or" with the filter */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property == null ? null : property.trim();
        this.cp = cp == null ? QCP.equals : cp.trim().toLowerCase();
        this.value = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    public String getProperty() {
        return property;
    }

    /** The properties of this filter and of the filters joined to it, in order. */
    public List<String> getProperties() {
        List<String> properties = new ArrayList<>();
        if (property != null) {
            properties.add(property);
        }
        for (Object[] nest : nests) {
            properties.addAll(((QFilter) nest[1]).getProperties());
        }
        return properties;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[] {"or", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        for (Object[] nest : nests) {
            copy.nests.add(new Object[] {nest[0], ((QFilter) nest[1]).copy()});
        }
        return copy;
    }

    /**
     * Whether a record matches, where the paths under each prefix of {@code rows} (entry key -> one row)
     * are read from that row only, as a query that returns one row per entry row does.
     */
    public boolean matches(DynamicObject record, Map<String, DynamicObject> rows) {
        boolean result = test(record, rows);
        for (Object[] nest : nests) {
            QFilter other = (QFilter) nest[1];
            result = "and".equals(nest[0]) ? result && other.matches(record, rows) : result || other.matches(record, rows);
        }
        return result;
    }

    public static boolean matchesAll(DynamicObject record, QFilter[] filters, Map<String, DynamicObject> rows) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.matches(record, rows)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean test(DynamicObject record, Map<String, DynamicObject> rows) {
        if (property == null || "1".equals(property) && QCP.equals.equals(cp)) {
            return true;
        }
        List<Object> lefts = values(record, property, rows);
        switch (cp) {
            case "is null":
                return lefts.isEmpty() || lefts.stream().anyMatch(QFilter::isEmpty);
            case "is not null":
                return lefts.stream().anyMatch(v -> !isEmpty(v));
            case "!=":
            case "<>":
                return lefts.isEmpty() && !isEmpty(value) || lefts.stream().anyMatch(v -> !same(v, value));
            case "not in":
                return lefts.isEmpty() || lefts.stream().anyMatch(v -> Items.of(value).stream().noneMatch(o -> same(v, o)));
            case "in":
                return lefts.stream().anyMatch(v -> Items.of(value).stream().anyMatch(o -> same(v, o)));
            case "like":
                return lefts.stream().anyMatch(v -> like(v, value));
            case "not like":
                return lefts.stream().noneMatch(v -> like(v, value));
            case "=":
                return lefts.isEmpty() ? isEmpty(value) : lefts.stream().anyMatch(v -> same(v, value));
            default:
                return lefts.stream().anyMatch(v -> {
                    Integer order = compare(v, value);
                    if (order == null) {
                        return false;
                    }
                    switch (cp) {
                        case ">":
                            return order > 0;
                        case ">=":
                            return order >= 0;
                        case "<":
                            return order < 0;
                        case "<=":
                            return order <= 0;
                        default:
                            throw new IllegalArgumentException("operator " + cp);
                    }
                });
        }
    }

    /** The values at a path of a record; under a prefix that {@code rows} binds, from that row alone. */
    public static List<Object> values(DynamicObject record, String path, Map<String, DynamicObject> rows) {
        String lower = path.toLowerCase();
        if (rows != null) {
            String best = null;
            for (String prefix : rows.keySet()) {
                if (lower.startsWith(prefix + ".") && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            if (best != null) {
                return MemoryStore.values(rows.get(best), lower.substring(best.length() + 1));
            }
        }
        return MemoryStore.values(record, lower);
    }

    static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            return ((String) value).trim().isEmpty();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).signum() == 0;
        }
        if (value instanceof Boolean) {
            return !(Boolean) value;
        }
        return false;
    }

    /** Equality as the database sees it: numbers by value, booleans as 1/0, an unset value as its default. */
    public static boolean same(Object left, Object right) {
        if (left == null || right == null) {
            return isEmpty(left) && isEmpty(right);
        }
        Integer order = compare(left, right);
        return order != null ? order == 0 : String.valueOf(left).equals(String.valueOf(right));
    }

    public static Integer compare(Object left, Object right) {
        if (left instanceof DynamicObject) {
            left = ((DynamicObject) left).getPkValue();
        }
        if (left instanceof Boolean) {
            left = (Boolean) left ? 1 : 0;
        }
        if (right instanceof Boolean) {
            right = (Boolean) right ? 1 : 0;
        }
        if (left == null) {
            if (right instanceof Number) {
                left = 0;
            } else if (right instanceof String) {
                left = "";
            } else {
                return null;
            }
        }
        if (right == null) {
            return null;
        }
        if (left instanceof Date || right instanceof Date) {
            Date l = DynamicObject.toDate(left);
            Date r = DynamicObject.toDate(right);
            return l == null || r == null ? null : l.compareTo(r);
        }
        BigDecimal l = number(left);
        BigDecimal r = number(right);
        if (l != null && r != null && (left instanceof Number || right instanceof Number)) {
            return l.compareTo(r);
        }
        return String.valueOf(left).trim().compareTo(String.valueOf(right).trim());
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String) {
            try {
                return new BigDecimal(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static boolean like(Object left, Object pattern) {
        if (left == null || pattern == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : String.valueOf(pattern).toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(String.valueOf(left)).matches();
    }

    // ---------------------------------------------------------------- serialized form

    public String toSerializedString() {
        return toJson().toJSONString();
    }

    private JSONObject toJson() {
        JSONObject json = new JSONObject(true);
        json.put("property", property);
        json.put("cp", cp);
        if (value instanceof Date) {
            json.put("date", ((Date) value).getTime());
        } else if (value instanceof Collection || value != null && value.getClass().isArray()) {
            json.put("values", new ArrayList<>(Items.of(value)));
        } else {
            json.put("value", value);
        }
        JSONArray nestJson = new JSONArray();
        for (Object[] nest : nests) {
            JSONObject item = new JSONObject(true);
            item.put("op", nest[0]);
            item.put("filter", ((QFilter) nest[1]).toJson());
            nestJson.add(item);
        }
        json.put("nests", nestJson);
        return json;
    }

    public static QFilter fromSerializedString(String text) {
        return fromJson(JSON.parseObject(text));
    }

    private static QFilter fromJson(JSONObject json) {
        Object value = json.containsKey("date") ? new Date(json.getLongValue("date"))
                : json.containsKey("values") ? new ArrayList<>(json.getJSONArray("values")) : json.get("value");
        if (value instanceof Integer) {
            value = ((Integer) value).longValue();
        }
        QFilter filter = new QFilter(json.getString("property"), json.getString("cp"), value);
        JSONArray nestJson = json.getJSONArray("nests");
        for (int i = 0; nestJson != null && i < nestJson.size(); i++) {
            JSONObject item = nestJson.getJSONObject(i);
            filter.nests.add(new Object[] {item.getString("op"), fromJson(item.getJSONObject("filter"))});
        }
        return filter;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(" + property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return text.append(')').toString();
    }

    /** The items of an "in" operand: a collection, an array or one value. */
    static final class Items {
        static List<Object> of(Object value) {
            List<Object> items = new ArrayList<>();
            if (value instanceof Collection) {
                items.addAll((Collection<?>) value);
            } else if (value != null && value.getClass().isArray()) {
                int length = java.lang.reflect.Array.getLength(value);
                for (int i = 0; i < length; i++) {
                    items.add(java.lang.reflect.Array.get(value, i));
                }
            } else {
                items.add(value);
            }
            return items;
        }
    }
}
