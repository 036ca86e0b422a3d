package sb.exim;

/**
 * Thrown when a written SEF file does not read back as valid against its DTD.
 */
public class ValidationException extends ExportException {
    public ValidationException() {
        super();
    }

    public ValidationException(Throwable cause) {
        super(cause);
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
