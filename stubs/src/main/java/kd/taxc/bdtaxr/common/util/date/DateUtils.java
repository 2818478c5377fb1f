// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): date helpers.
package kd.taxc.bdtaxr.common.util.date;

import java.util.Date;

public final class DateUtils {

    private DateUtils() {
    }

    /** The date a text gives in a pattern (null for null). */
    public static Date stringToDate(String text, String pattern) {
        return kd.taxc.common.util.DateUtils.stringToDate(text, pattern);
    }
}
