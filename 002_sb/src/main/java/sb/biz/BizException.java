package sb.biz;

/**
 * A failure of a business rule. Unchecked, so callers handle it only where
 * they can do something about it.
 */
public class BizException extends RuntimeException {

    public BizException() {
        super();
    }

    public BizException(String message) {
        super(message);
    }

    public BizException(Throwable cause) {
        super(cause);
    }

    /**
     * Keeps the cause, so the underlying failure shows in the stack trace.
     */
    public BizException(String message, Throwable cause) {
        super(message, cause);
    }
}
