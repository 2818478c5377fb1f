// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): emptiness checks for any value.
package kd.taxc.bdtaxr.common.util;

public final class EmptyCheckUtils {

    private EmptyCheckUtils() {
    }

    /** Null, a blank string, or an empty array, collection or map. */
    public static boolean isEmpty(Object obj) {
        return kd.taxc.common.util.EmptyCheckUtils.isEmpty(obj);
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
