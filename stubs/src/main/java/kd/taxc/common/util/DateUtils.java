// Replacement for the tax cloud's shared module (kd.taxc.common): date helpers.
package kd.taxc.common.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {

    public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";
    public static final String DEFAULT_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String YYYYMMDD_CHINESE = "yyyy年MM月dd日";

    private DateUtils() {
    }

    /** Parses the text with the pattern; an unparsable text is an IllegalArgumentException. */
    public static Date stringToDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Cannot parse date '" + text + "' as " + pattern, e);
        }
    }

    /** Parses "yyyy-MM-dd" text (a longer text: its date part). */
    public static Date stringToDate(String text) {
        return text == null ? null : stringToDate(text.trim().length() > 10 ? text.trim().substring(0, 10) : text, DEFAULT_DATE_PATTERN);
    }

    /** Whether the date is in [start, end] (no start or no end: open on that side). */
    public static boolean isEffectiveDate(Date date, Date start, Date end) {
        return date != null && (start == null || !date.before(start)) && (end == null || !date.after(end));
    }

    /** Whether the period [start, end] lies within [outerStart, outerEnd] (no outer end: open). */
    public static boolean isEffectiveDate(Date start, Date end, Date outerStart, Date outerEnd) {
        return isEffectiveDate(start, outerStart, outerEnd) && isEffectiveDate(end, outerStart, outerEnd);
    }

    /** The first day of the date's month, at midnight; none for no date. */
    public static Date getFirstDateOfMonth(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(trunc(date, DEFAULT_DATE_PATTERN));
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" (or just "yyyy-MM-dd") text into a timestamp. */
    public static Timestamp stringToTimestamp(String text) {
        if (text == null) {
            return null;
        }
        String pattern = text.trim().length() > 10 ? DEFAULT_TIME_PATTERN : DEFAULT_DATE_PATTERN;
        return new Timestamp(stringToDate(text, pattern).getTime());
    }

    /** Formats as "yyyy-MM-dd"; null gives null. */
    public static String format(Date date) {
        return format(date, DEFAULT_DATE_PATTERN);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** Cuts the date down to what the pattern shows ("yyyy-MM-dd" drops the time of day). */
    public static Date trunc(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return stringToDate(format(date, pattern), pattern);
    }

    public static Date addDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    /** 00:00:00.000 of the date's day. */
    public static Date getDayFirst(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = calendar(date);
        startOfDay(c);
        return c.getTime();
    }

    /** 23:59:59 of the date's day. */
    public static Date getDayLast(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = calendar(date);
        endOfDay(c);
        return c.getTime();
    }

    /** The last moment (23:59:59) of the date's day. */
    public static Date getLastDateOfDay(Date date) {
        return getDayLast(date);
    }

    /** January 1st, 00:00:00, of the date's year. */
    public static Date getFirstDateOfYear(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = calendar(date);
        c.set(Calendar.MONTH, Calendar.JANUARY);
        c.set(Calendar.DAY_OF_MONTH, 1);
        startOfDay(c);
        return c.getTime();
    }

    /** December 31st, 23:59:59, of the date's year. */
    public static Date getLastDateOfYear(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = calendar(date);
        c.set(Calendar.MONTH, Calendar.DECEMBER);
        c.set(Calendar.DAY_OF_MONTH, 31);
        endOfDay(c);
        return c.getTime();
    }

    /**
     * The overlap of the periods [begin1, end1] and [begin2, end2] as {start, end}, or an empty
     * array when they do not overlap. A null bound is open (no start or no end).
     */
    public static Date[] getIntersectionDate(Date begin1, Date end1, Date begin2, Date end2) {
        Date start = later(begin1, begin2);
        Date end = earlier(end1, end2);
        if (start != null && end != null && start.after(end)) {
            return new Date[0];
        }
        return new Date[]{start, end};
    }

    private static Date later(Date a, Date b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return a.after(b) ? a : b;
    }

    private static Date earlier(Date a, Date b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return a.before(b) ? a : b;
    }

    private static Date add(Date date, int field, int amount) {
        if (date == null) {
            return null;
        }
        Calendar c = calendar(date);
        c.add(field, amount);
        return c.getTime();
    }

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    private static void startOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private static void endOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 0);
    }

    /** The day of the month. */
    public static int getDayOfDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /** The last day of the date's month (the time of day kept); none for no date. */
    public static Date getLastDateOfMonth(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    public static java.time.LocalDate date2LocalDate(Date date) {
        return date.toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate();
    }

    /** "start": whether the date is the first of its month; otherwise whether it is the last. */
    public static boolean isFirstOrLastDay(String which, java.time.LocalDate date) {
        return "start".equals(which) ? date.getDayOfMonth() == 1 : date.getDayOfMonth() == date.lengthOfMonth();
    }

    /** Whether any two of the periods ("yyyy-MM-dd yyyy-MM-dd", start and end) overlap. */
    public static boolean overlapping(java.util.List<String> periods) {
        for (int i = 0; i < periods.size(); i++) {
            String[] a = periods.get(i).split(" ");
            for (int j = i + 1; j < periods.size(); j++) {
                String[] b = periods.get(j).split(" ");
                if (a[0].compareTo(b[1]) <= 0 && b[0].compareTo(a[1]) <= 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
