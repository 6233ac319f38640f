// Stand-in for the host platform: a page cache kept in a map.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PageCache implements IPageCache {

    private final Map<String, String> values = new LinkedHashMap<>();

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }

    @Override
    public void batchRemove(List<String> keys) {
        for (String key : keys) {
            values.remove(key);
        }
    }
}
