// Stand-in for the Kingdee Cosmic platform (host): the platform's base runtime exception.
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public KDException(String message) {
        this(new ErrorCode(null, message));
    }

    public KDException(ErrorCode errorCode) {
        super(errorCode.getMessage());
        this.errorCode = errorCode;
    }

    /** The code and message; an exception made from a message alone has no code. */
    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
