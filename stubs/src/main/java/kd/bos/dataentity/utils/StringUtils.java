// Stand-in for the host platform: string checks (any value is taken by its text).
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(Object text) {
        return text == null || text.toString().isEmpty();
    }

    public static boolean isNotEmpty(Object text) {
        return !isEmpty(text);
    }

    public static boolean isBlank(Object text) {
        return text == null || text.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object text) {
        return !isBlank(text);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
