/*
 * Import exception whose message token passes unchanged to ImportException.
 */
package sb.exim;

public class DuplicateBookException extends ImportException {
    public DuplicateBookException(String token) {
        super(token);
    }
}
