// Stand-in for the host platform: application caches, maps with optional expiry.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache implements IAppCache {

    private static final Map<String, AppCache> CACHES = new ConcurrentHashMap<>();

    /** key -> {value, expiry time in ms (Long.MAX_VALUE: none)} */
    private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

    public static IAppCache get(String appNumber) {
        return CACHES.computeIfAbsent(appNumber, k -> new AppCache());
    }

    @Override
    public void put(String key, Object value) {
        entries.put(key, new Object[] {value, Long.MAX_VALUE});
    }

    @Override
    public void put(String key, Object value, int timeoutSeconds) {
        // Expiry is checked only when the key is next read, and entries live in this process's
        // memory alone; the platform's application cache is shared through a distributed cache.
        entries.put(key, new Object[] {value, System.currentTimeMillis() + timeoutSeconds * 1000L});
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        Object[] entry = entries.get(key);
        if (entry == null || (Long) entry[1] < System.currentTimeMillis()) {
            entries.remove(key);
            return null;
        }
        return type.cast(entry[0]);
    }

    @Override
    public void remove(String key) {
        entries.remove(key);
    }
}
