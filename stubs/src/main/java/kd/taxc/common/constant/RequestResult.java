// Replacement for the tax cloud's shared module (kd.taxc.common): the result of a service call, serialized to JSON.
package kd.taxc.common.constant;

import java.io.Serializable;

/** success, code ("0" when it worked), message and data. */
public class RequestResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String code;
    private String message;
    private Object data;

    public static RequestResult success(Object data) {
        return of(true, "0", null, data);
    }

    public static RequestResult fail(String message) {
        return of(false, "1", message, null);
    }

    /** A failure for an exception: its class and message. */
    public static RequestResult ex(Exception e) {
        return of(false, "2", e.getClass().getSimpleName() + ": " + e.getMessage(), null);
    }

    private static RequestResult of(boolean success, String code, String message, Object data) {
        RequestResult result = new RequestResult();
        result.success = success;
        result.code = code;
        result.message = message;
        result.data = data;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
