/*
 * Uncaught-exception handler that routes errors thrown on the event dispatch thread to
 * ExceptionHandler.handle and only prints the stack trace of errors from other threads.
 */
package sb.util;

import java.awt.EventQueue;

public class ErrorHelper implements Thread.UncaughtExceptionHandler
{
  public void handle(Throwable thr)
  {
    ExceptionHandler.handle("From the EventQueueThread", thr);
  }

  // Java 7 and later ignore sun.awt.exception.handler
  public void uncaughtException(Thread thread, Throwable thr)
  {
    if (EventQueue.isDispatchThread()) {
      handle(thr);
    } else {
      thr.printStackTrace();
    }
  }
}
