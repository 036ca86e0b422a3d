/*
 * Base for background jobs that run on their own thread and report to registered ProgressListener
 * objects through progress, error and finished callbacks. Subclasses implement run() and
 * getTaskLength(), call fireMessage and fireError as work goes on, and call finished() at the end.
 * interrupt() only raises the isInterrupted flag, which subclasses must poll, and finished()
 * passes that flag on as the cancelled state.
 */
package sb.exim.mass;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import sb.util.InterruptListener;
import sb.util.ProgressListener;

/**
 * This is a fairly generic class/.  Other methods could be moved
 * when appropriate.
 *  
 */
public abstract class LegacyTask implements Runnable,
    InterruptListener {

  protected Collection<ProgressListener> listeners = new LinkedList<ProgressListener>();
  protected File targetFile;

  protected boolean isInterrupted;

  protected LegacyTask(File file) {
    this(file, null);
  }

  protected LegacyTask(File file,
      ProgressListener listener) {
    this.targetFile = file;

    addListener(listener);
  }

  public void addListener(ProgressListener l) {
    // Null listeners and listeners already registered (by equals) are skipped, so the one-argument
    // constructor, which passes null, registers nothing.
    if (l != null && !listeners.contains(l)) {
      listeners.add(l);
    }
  }

  public void removeListener(ProgressListener l) {
    listeners.remove(l);
  }

  protected void fireMessage(String message) {
    for (ProgressListener listener : listeners) {
      listener.progress(message);
    }
  }

  protected void fireError(String message) {
    for (ProgressListener listener : listeners) {
      listener.error(message);
    }
  }

  protected void finished() {
    for (ProgressListener listener : listeners) {
      listener.finished(isInterrupted);
    }
  }

  public void interrupt() {
    isInterrupted = true;
  }

  public abstract int getTaskLength();

  protected static String formatException(Throwable exception,
      String msg) {
    StringBuffer buff = new StringBuffer("<html>");

    // Report the innermost cause.
    Throwable cause = exception;
    // Follows the cause chain to its end, so for an ExportException wrapping an IOException, the
    // message and stack trace shown are the IOException's.
    while (cause.getCause() != null) {
      cause = cause.getCause();
    }
    buff.append("<p>");
    buff.append(msg);
    buff.append("<br/>");
    buff.append(cause.getMessage());
    buff.append("</p>");

    StackTraceElement[] elements = cause.getStackTrace();
    int count = elements.length;
    for (int i = 0; i < count; i++) {
      Object element = elements[i];
      buff.append(element);
      buff.append("<br>");
    }

    buff.append("</html>");

    return buff.toString();
  }

  public static String formatException(Throwable ex) {
    // With an empty prefix, the paragraph begins with the line break and then the cause message.
    return formatException(ex, "");
  }
}
