/*
 * Import error that callers can catch apart from other ImportException failures.
 */
package sb.exim;

public class MissingDataException extends ImportException {
    public MissingDataException() { super(); }
    public MissingDataException(Throwable e) { super(e); }
    public MissingDataException(String msg) { super(msg); }
    public MissingDataException(String msg, Throwable e) { super(msg, e); }
}
