// Replacement for the tax cloud's shared module (kd.taxc.common): emptiness checks for any value.
package kd.taxc.common.util;

import kd.bos.dataentity.utils.ObjectUtils;

public final class EmptyCheckUtils {

    private EmptyCheckUtils() {
    }

    /** Null, a blank string, or an empty array, collection or map. */
    public static boolean isEmpty(Object obj) {
        return obj instanceof CharSequence ? obj.toString().trim().isEmpty() : ObjectUtils.isEmpty(obj);
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
