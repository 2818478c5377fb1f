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

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isNotBlank(String s) {
        return !isEmpty(s);
    }
}
