// Replacement for a sibling module: a process-wide pool that hands objects from one step to a later one.
package kd.scm.pds.common.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PdsObjectPools {

    private static final Map<String, Object> POOL = new ConcurrentHashMap<>();

    public static Object getInstance(String key) {
        return key == null ? null : POOL.get(key);
    }

    public static void putInstance(String key, Object value) {
        if (value == null) {
            POOL.remove(key);
        } else {
            POOL.put(key, value);
        }
    }

    public static void removeInstance(String key) {
        POOL.remove(key);
    }
}
