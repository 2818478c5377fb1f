// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): string helpers.
package kd.taxc.bdtaxr.common.util.string;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
