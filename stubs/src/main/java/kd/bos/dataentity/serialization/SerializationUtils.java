// Stand-in for the host platform: objects to JSON text and back.
package kd.bos.dataentity.serialization;

import java.util.Arrays;
import java.util.Collection;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class SerializationUtils {

    /** Bills and rows are written in the store's JSON form, filters in their serialized form. */
    private static final ValueFilter PLATFORM_VALUES = (owner, name, value) -> {
        if (value instanceof DynamicObject || value instanceof DynamicObjectCollection) {
            return MemoryStore.toJson(value);
        }
        if (value instanceof DynamicObject[]) {
            value = Arrays.asList((Object[]) value);
        }
        if (value instanceof Collection && ((Collection<?>) value).stream().anyMatch(DynamicObject.class::isInstance)) {
            JSONArray rows = new JSONArray();
            for (Object row : (Collection<?>) value) {
                rows.add(MemoryStore.toJson(row));
            }
            return rows;
        }
        if (value instanceof QFilter) {
            return ((QFilter) value).toSerializedString();
        }
        return value;
    };

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value, PLATFORM_VALUES, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** Whole numbers in a collection come back as Long, as ids are. */
    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String text, Class<T> type) {
        if (Collection.class.isAssignableFrom(type)) {
            try {
                Collection<Object> items = (Collection<Object>) type.newInstance();
                for (Object item : JSON.parseArray(text)) {
                    items.add(item instanceof Integer ? Long.valueOf((Integer) item) : item);
                }
                return (T) items;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(type.getName(), e);
            }
        }
        return JSON.parseObject(text, type);
    }
}
