/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package sb.ui;

public class UnableDeletePageException extends Exception {
  public UnableDeletePageException(final String message) {
    super(message);
  }
}
