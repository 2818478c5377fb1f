// Stand-in for the Kingdee Cosmic platform (host): string helpers of kd.bos.login.
package kd.bos.login.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
