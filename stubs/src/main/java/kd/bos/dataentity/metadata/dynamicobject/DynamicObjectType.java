// Stand-in for the host platform: the type of a dynamic object; its properties are the fields its data holds.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

public class DynamicObjectType implements IDataEntityType {

    /** the fields ever set on objects of each type path, with a first value: what metadata would list */
    private static final Map<String, Map<String, Object>> KNOWN_FIELDS = new java.util.concurrent.ConcurrentHashMap<>();

    private final String name;

    /** the entity name, or entity.entry(.subentry) for entry rows */
    private final String path;

    /** the object whose fields this type describes, besides the fields known for the path */
    private DynamicObject owner;

    public DynamicObjectType(String name) {
        this(name, name);
    }

    public DynamicObjectType(String name, String path) {
        this.name = name == null ? null : name.toLowerCase();
        this.path = path == null ? this.name : path.toLowerCase();
    }

    public String getPath() {
        return path;
    }

    /** Notes that objects of a type path hold a field. */
    public static void remember(String path, String field, Object value) {
        if (path != null) {
            Map<String, Object> fields = KNOWN_FIELDS.computeIfAbsent(path, k -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
            if (value != null || !fields.containsKey(field)) {
                fields.putIfAbsent(field, value);
                if (value != null && fields.get(field) == null) {
                    fields.put(field, value);
                }
            }
        }
    }

    /** Forgets the fields noted so far: a new store starts with the metadata of its own data. */
    public static void forgetFields() {
        KNOWN_FIELDS.clear();
    }

    /** The first value known for a field of a type path (a reference tells the field's entity); null if none. */
    public static Object knownValue(String path, String field) {
        Map<String, Object> fields = path == null ? null : KNOWN_FIELDS.get(path);
        return fields == null ? null : fields.get(field);
    }

    @Override
    public String getName() {
        return name;
    }

    public String getExtendName() {
        return name;
    }

    /** A type of the same kind and name that describes the given object. */
    public DynamicObjectType forOwner(DynamicObject object) {
        DynamicObjectType type;
        if (this instanceof SubEntryType) {
            type = new SubEntryType(name, path);
        } else if (this instanceof EntryType) {
            type = new EntryType(name, path);
        } else if (this instanceof kd.bos.entity.MainEntityType) {
            type = new kd.bos.entity.MainEntityType(name);
        } else {
            type = new DynamicObjectType(name, path);
        }
        type.owner = object;
        return type;
    }

    public DynamicProperty getProperty(String propertyName) {
        return (DynamicProperty) getProperties().get(propertyName);
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        Map<String, Object> fields = new LinkedHashMap<>();
        if (owner != null) {
            fields.putAll(owner.values());
        }
        Map<String, Object> known = path == null ? null : KNOWN_FIELDS.get(path);
        if (known != null) {
            synchronized (known) {
                for (Map.Entry<String, Object> field : known.entrySet()) {
                    fields.putIfAbsent(field.getKey(), field.getValue());
                }
            }
        }
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            properties.add(propertyOf(field.getKey(), field.getValue()));
        }
        return properties;
    }

    protected IDataEntityProperty propertyOf(String key, Object value) {
        if (value instanceof MulBasedataDynamicObjectCollection) {
            return new MulBasedataProp(key, this);
        }
        if (value instanceof DynamicObjectCollection) {
            return new EntryProp(key, this, ((DynamicObjectCollection) value).getDynamicObjectType());
        }
        return new DynamicProperty(key, this);
    }

    @Override
    public String toString() {
        return name;
    }
}
