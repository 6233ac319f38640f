// Replacement for a sibling module: date arithmetic for sourcing.
package kd.scm.pds.common.util;

import java.util.Calendar;
import java.util.Date;

public class SrcDateUtils {

    public static Date addDateByHours(Date date, int hours) {
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    public static Date addDateBySeconds(Date date, int seconds) {
        return add(date, Calendar.SECOND, seconds);
    }

    public static Date getDateByOffsetDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    /** The latest date used as "no limit": 9999-12-31 23:59:59. */
    public static Date getMaxDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(9999, Calendar.DECEMBER, 31, 23, 59, 59);
        return calendar.getTime();
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
