// Stand-in for the host platform: objects to text and back (the store's JSON form).
package kd.bos.servicehelper.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryStore;

public class DynamicObjectSerializeUtil {

    public static String serialize(Object[] objects, DynamicObjectType type) {
        JSONArray array = new JSONArray();
        for (Object object : objects) {
            array.add(MemoryStore.toJson(object));
        }
        return array.toJSONString();
    }

    /** References come back holding their id, number and name. */
    public static Object[] deserialize(String text, DynamicObjectType type) {
        JSONArray array = (JSONArray) JSON.parse(text, Feature.OrderedField);
        Object[] objects = new Object[array.size()];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = MemoryStore.fromJson(type.getName(), array.getJSONObject(i));
        }
        return objects;
    }
}
