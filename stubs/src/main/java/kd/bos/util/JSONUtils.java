// Stand-in for the host platform: JSON text to objects and back.
package kd.bos.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public class JSONUtils {

    public static String toString(Object value) throws IOException {
        return JSON.toJSONString(value);
    }

    public static <T> T cast(String text, Class<T> type) throws IOException {
        try {
            return JSON.parseObject(text, type);
        } catch (JSONException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
