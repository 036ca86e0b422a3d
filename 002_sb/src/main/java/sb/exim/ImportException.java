package sb.exim;

/**
 * Thrown when a SEF file or one of its books cannot be imported. The cause,
 * when there is one, is kept (the import task looks at it to tell a corrupt
 * archive from other failures).
 */
public class ImportException extends EximException {
    public ImportException() {
        super();
    }

    public ImportException(String message) {
        super(message);
    }

    public ImportException(Throwable cause) {
        super(cause);
    }

    public ImportException(String message, Throwable cause) {
        super(message, cause);
    }
}
