/*
 * Unchecked exception for user-interface failures, built from a message, a cause, or both.
 */
package sb.ui;

public class UIException extends RuntimeException {

  public UIException(String msg, Throwable e) {
    super(msg, e);
  }

  public UIException(Throwable e) {
    super(e);
  }

  public UIException(String msg) {
    super(msg);
  }
}
