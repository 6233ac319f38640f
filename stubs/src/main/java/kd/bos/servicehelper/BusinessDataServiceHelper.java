// Stand-in for the host platform: loads whole bills from the in-memory store, as copies.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new MainEntityType(entityName));
    }

    /** The records that match, in the given order ("f desc, g"); every field is loaded. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        Set<Long> ids = new LinkedHashSet<>();
        for (Object[] row : QueryServiceHelper.select(entityName, "id", filters, orderBy)) {
            ids.add(((DynamicObject) row[0]).getLong("id"));
        }
        for (Long id : ids) {
            result.add(MemoryStore.get().load(entityName, id));
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> result = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject object = MemoryStore.get().load(type.getName(), pk);
            if (object != null) {
                result.add(object);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return MemoryStore.get().load(entityName, pk);
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        // The select list is ignored and the whole record comes back, whereas the platform's
        // loadSingle with selected properties loads only the named fields.
        return MemoryStore.get().load(entityName, pk);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] objects = load(entityName, selectProperties, filters, null);
        return objects.length == 0 ? null : objects[0];
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        // No cache is kept in this stub, so each call reads the store again, unlike the platform,
        // which serves repeat loads from its cache.
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        // The select list is ignored here too and nothing is cached, so this returns the same
        // whole record as loadSingle(pk, entityName).
        return loadSingle(pk, entityName);
    }

    /** Replaces each reference held by the objects (and their entry rows) by the stored record it names. */
    public static void loadRefence(Object[] objects, kd.bos.dataentity.metadata.IDataEntityType type) {
        for (Object object : objects) {
            DynamicObject data = (DynamicObject) object;
            for (java.util.Map.Entry<String, Object> field : data.values().entrySet()) {
                Object value = field.getValue();
                if (value instanceof DynamicObject) {
                    DynamicObject reference = (DynamicObject) value;
                    DynamicObject stored = MemoryStore.get().load(reference.getDataEntityType().getName(), reference.getPkValue());
                    if (stored != null) {
                        field.setValue(stored);
                    }
                } else if (value instanceof kd.bos.dataentity.entity.DynamicObjectCollection
                        && !(value instanceof kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection)) {
                    loadRefence(((List<?>) value).toArray(), type);
                }
            }
        }
    }
}
