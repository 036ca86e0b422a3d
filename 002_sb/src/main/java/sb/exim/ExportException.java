package sb.exim;

/**
 * Thrown when books cannot be written to a SEF file.
 */
public class ExportException extends EximException {
    public ExportException() {
        super();
    }

    public ExportException(String message) {
        super(message);
    }

    public ExportException(Throwable cause) {
        super(cause);
    }

    public ExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
