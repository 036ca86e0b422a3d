package sb.util;

public class ErrorHelper
{
  public void handle(Throwable thr)
  {
    ExceptionHandler.handle("From the EventQueueThread", thr);
  }
}
