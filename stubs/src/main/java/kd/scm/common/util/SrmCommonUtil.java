// Replacement for a sibling module: primary keys, saving with a result map, duplicate checks on entries.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SrmCommonUtil {

    /** The object's primary key as a long; 0 for no object. */
    public static long getPkValue(DynamicObject object) {
        return object == null ? 0L : DynamicObject.toLong(object.getPkValue());
    }

    /**
     * Saves the objects of the entity. The result map holds "succed" (Boolean) and "message" (the
     * failure's text, empty on success).
     */
    public static Map<String, Object> saveDynamicObject(String entityName, DynamicObject[] objects) {
        Map<String, Object> result = new HashMap<>(2);
        try {
            if (objects != null && objects.length > 0) {
                SaveServiceHelper.save(objects);
            }
            result.put("succed", Boolean.TRUE);
            result.put("message", "");
        } catch (RuntimeException e) {
            result.put("succed", Boolean.FALSE);
            result.put("message", ResManager.loadKDString("%1$s保存失败：%2$s", "SrmCommonUtil_0",
                    "scm-common", entityName, e.getMessage()));
        }
        return result;
    }

    /**
     * Checks that no two rows share the values of the given fields (null field names are left out;
     * references compare by id). The result map holds "succed" (Boolean) and "message" naming the
     * first pair of rows found equal (row numbers from 1).
     */
    public static Map<String, Object> isRepeatForEntry(DynamicObjectCollection rows, String field1, String field2,
            String field3) {
        List<String> fields = new ArrayList<>(3);
        for (String field : new String[] {field1, field2, field3}) {
            if (field != null && !field.isEmpty()) {
                fields.add(field);
            }
        }
        Map<String, Object> result = new HashMap<>(2);
        result.put("succed", Boolean.TRUE);
        result.put("message", "");
        Map<String, Integer> seen = new HashMap<>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            StringBuilder key = new StringBuilder();
            for (String field : fields) {
                Object value = rows.get(i).get(field);
                key.append(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value).append('|');
            }
            Integer first = seen.putIfAbsent(key.toString(), i + 1);
            if (first != null) {
                result.put("succed", Boolean.FALSE);
                result.put("message", ResManager.loadKDString("分录第%1$s行与第%2$s行数据重复。",
                        "SrmCommonUtil_1", "scm-common", first, i + 1));
                break;
            }
        }
        return result;
    }
}
