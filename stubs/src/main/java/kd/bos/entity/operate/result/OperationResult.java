// Stand-in for the Kingdee Cosmic platform (host): what an operation gives back (success, ids, messages; the
// validators' error messages in getErrorMessages, the host's).
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<String> errorMessages = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /** The host's: the error messages the validators added. */
    public List<String> getErrorMessages() {
        return errorMessages;
    }
}
