// Stand-in for the host platform: string checks (any value is taken by its text).
package kd.bos.orm.util;

public class StringUtils {

    public static boolean isEmpty(Object text) {
        return text == null || text.toString().isEmpty();
    }
}
