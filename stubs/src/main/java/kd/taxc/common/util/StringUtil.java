// Replacement for the tax cloud's shared module (kd.taxc.common): string helpers.
package kd.taxc.common.util;

public final class StringUtil {

    private StringUtil() {
    }

    /** Null or blank. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isBlank(String s) {
        return isEmpty(s);
    }

    public static boolean isNotBlank(String s) {
        return !isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** The items' texts joined with the separator. */
    public static String join(java.util.Collection<String> items, String separator) {
        return items == null ? null : String.join(separator, items);
    }
}
