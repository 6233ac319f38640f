// Stand-in for the host platform: a property bag whose type carries the entity name.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.orm.MemoryStore;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = (type == null ? new DynamicObjectType(null) : type).forOwner(this);
    }

    public DynamicObject(DynamicObjectType type, Object parent) {
        this(type);
        this.parent = parent;
    }

    /** The fields this object holds, by lower-case name. */
    public Map<String, Object> values() {
        return values;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    @Override
    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? Long.valueOf(0L) : id;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name.toLowerCase());
    }

    public Object get(String name) {
        String key = name.toLowerCase();
        if (values.containsKey(key)) {
            return values.get(key);
        }
        if ("id".equals(key)) {
            return getPkValue();
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            String head = key.substring(0, dot);
            String rest = key.substring(dot + 1);
            Object value = values.get(head);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                return rows.isEmpty() ? null : rows.get(0).get(rest);
            }
            if (value instanceof DynamicObject) {
                return ((DynamicObject) value).get(rest);
            }
            if (value == null && "id".equals(rest)) {
                return values.get(head + "_id");
            }
            if (value instanceof Number && "id".equals(rest)) {
                return value;
            }
            DynamicObject stored = referencedById(head);
            return stored == null ? null : stored.get(rest);
        }
        if (key.endsWith("_id")) {
            Object ref = values.get(key.substring(0, key.length() - 3));
            if (ref instanceof DynamicObject) {
                return ((DynamicObject) ref).getPkValue();
            }
        }
        // An unknown field gives null in this stub; the platform throws for a property its type
        // does not have.
        return null;
    }

    /**
     * The stored record that a reference field set by its id names (the field's type is known to
     * hold references), as the platform loads it; null for any other field.
     */
    public DynamicObject referencedById(String field) {
        Object value = values.get(field);
        Object known = value instanceof Number ? DynamicObjectType.knownValue(type.getPath(), field) : null;
        return known instanceof DynamicObject
                ? MemoryStore.get().load(((DynamicObject) known).getDataEntityType().getName(), value) : null;
    }

    public Object get(kd.bos.dataentity.metadata.IDataEntityProperty property) {
        return get(property.getName());
    }

    public DynamicObject getDynamicObject(int index) {
        Object value = get(index);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public Object get(int index) {
        int i = 0;
        for (Object value : values.values()) {
            if (i++ == index) {
                return value;
            }
        }
        return null;
    }

    public void set(String name, Object value) {
        String key = name.toLowerCase();
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        // Any name is accepted and added as a field here; the platform throws when the type has no
        // such property.
        values.put(key, value);
        DynamicObjectType.remember(type.getPath(), key, value);
        // "<field>_id" is the id of the reference field: writing it points the field at that record
        String reference = key.endsWith("_id") ? key.substring(0, key.length() - 3) : null;
        if (reference != null && values.get(reference) instanceof Number) {
            values.put(reference, value);
        } else if (reference != null && values.get(reference) instanceof DynamicObject && value != null) {
            DynamicObject record = new DynamicObject(((DynamicObject) values.get(reference)).getDataEntityType());
            record.set("id", value);
            values.put(reference, record);
        }
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            // an unset base-data field (known to hold references) is null; other unset fields read as ""
            return DynamicObjectType.knownValue(type.getPath(), name.toLowerCase()) instanceof DynamicObject ? null : "";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return String.valueOf(value);
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return toBigDecimal(get(name));
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            return "1".equals(value) || "true".equalsIgnoreCase((String) value);
        }
        return false;
    }

    public Date getDate(String name) {
        return toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        String key = name.toLowerCase();
        Object value = values.get(key);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        if (key.indexOf('.') > 0) {
            value = get(key);
            if (value instanceof DynamicObjectCollection) {
                return (DynamicObjectCollection) value;
            }
        }
        String itemPath = type.getPath() + "." + key;
        DynamicObjectType itemType = type instanceof EntryType ? new SubEntryType(key, itemPath) : new EntryType(key, itemPath);
        DynamicObjectCollection rows = new DynamicObjectCollection(itemType, this);
        set(key, rows);
        return rows;
    }

    public static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return new BigDecimal(((String) value).trim()).longValue();
        }
        return 0L;
    }

    /** A value read as a decimal; a whole number held for a decimal field has the field's scale. */
    public static BigDecimal toBigDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).setScale(MemoryStore.DECIMAL_SCALE);
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return new BigDecimal(((String) value).trim());
        }
        return BigDecimal.ZERO;
    }

    public static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            String text = ((String) value).trim();
            try {
                return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return type.getName() + "#" + getPkValue();
    }
}
