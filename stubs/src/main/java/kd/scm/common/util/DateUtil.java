// Replacement for a sibling module: date to text and back.
package kd.scm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The date in the pattern (default yyyy-MM-dd HH:mm:ss); null for no date. */
    public static String date2str(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern == null || pattern.isEmpty() ? DEFAULT_FORMAT : pattern).format(date);
    }

    /** The text read in the pattern (default yyyy-MM-dd HH:mm:ss); null for blank or unreadable text. */
    public static Date string2date(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern == null || pattern.isEmpty() ? DEFAULT_FORMAT : pattern).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
