// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the result map that a micro-service hands back.
package kd.taxc.bdtaxr.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.taxc.bdtaxr.common.errorcode.TaxcErrorCode;

/** A result: success, code, message and data (the keys of TaxResult). */
public final class ServiceResultUtils {

    private ServiceResultUtils() {
    }

    /** A successful result holding the data. */
    public static Map<String, Object> returnResultHandler(Object data) {
        return returnResultHandler(Boolean.TRUE, TaxcErrorCode.TAXC_SUCCESS_CODE.getCode(), TaxcErrorCode.TAXC_SUCCESS_CODE.getMessage(), data);
    }

    public static Map<String, Object> returnResultHandler(Boolean success, String code, String message, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", success);
        result.put("code", code);
        result.put("message", message);
        result.put("data", data);
        return result;
    }
}
