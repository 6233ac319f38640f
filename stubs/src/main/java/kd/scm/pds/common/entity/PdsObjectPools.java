// Replacement for a sibling module: a process-wide pool that hands objects from one step to a later one.
package kd.scm.pds.common.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.orm.MemoryStore;

public class PdsObjectPools {

    private static final Map<String, Object> POOL = new ConcurrentHashMap<>();

    /** the store whose data the pooled objects come from */
    private static MemoryStore poolStore;

    /** The pool of the current store: objects pooled from an earlier store's data are dropped. */
    private static synchronized Map<String, Object> pool() {
        if (poolStore != MemoryStore.get()) {
            POOL.clear();
            poolStore = MemoryStore.get();
        }
        return POOL;
    }

    public static Object getInstance(String key) {
        return key == null ? null : pool().get(key);
    }

    public static void putInstance(String key, Object value) {
        if (value == null) {
            pool().remove(key);
        } else {
            pool().put(key, value);
        }
    }

    public static void removeInstance(String key) {
        pool().remove(key);
    }
}
