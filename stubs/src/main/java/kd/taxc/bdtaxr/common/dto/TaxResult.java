// Replacement for the tax cloud's shared module (kd.taxc.bdtaxr): the result of a tax cloud data service.
package kd.taxc.bdtaxr.common.dto;

import java.io.Serializable;

/** Whether a data service call succeeded, its data, and on failure a code and message. */
public class TaxResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String code;
    private String message;
    private T data;

    public TaxResult() {
    }

    public static <T> TaxResult<T> success(T data) {
        TaxResult<T> result = new TaxResult<>();
        result.setSuccess(true);
        result.setData(data);
        return result;
    }

    public static <T> TaxResult<T> fail(String code, String message) {
        TaxResult<T> result = new TaxResult<>();
        result.setSuccess(false);
        result.setCode(code);
        result.setMessage(message);
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
