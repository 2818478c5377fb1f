// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the result of a declare-side service, serialized to JSON.
package kd.taxc.bdtaxr.common.declare.model.result;

import java.io.Serializable;

/** success, message and data. */
public class BaseResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String message;
    private T data;

    public static <T> BaseResult<T> ok(T data) {
        BaseResult<T> result = new BaseResult<>();
        result.success = true;
        result.data = data;
        return result;
    }

    public static <T> BaseResult<T> fail(String message) {
        BaseResult<T> result = new BaseResult<>();
        result.message = message;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
