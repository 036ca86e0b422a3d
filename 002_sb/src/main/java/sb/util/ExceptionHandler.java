package sb.util;

import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import sb.Selnovik;
import sb.dao.DaoManager;

public class ExceptionHandler {

  private final Logger reportLogger = Logger.getLogger("ErrorReporter");
  private final Logger consoleLogger = Logger.getRootLogger();

  private static ExceptionHandler instance;

  // Initialize the reporter logger log4j.properties.
  static {
    InputStream properties = ClassLoader.getSystemResourceAsStream("log4j.properties");
    try {
        Properties log4jprops = new Properties();
        log4jprops.load(properties);
        String logFile = Platform.getApplicationDataDir() +
                           File.separator + "logs" + File.separator + "ErrorReporter.log";
        log4jprops.setProperty("log4j.appender.logfile.file", logFile);
        createLogFile(logFile);
        PropertyConfigurator.configure(log4jprops);
    } catch (Throwable e) {
        System.out.println("Unable to create ErrorReporter.log: " + e.getMessage());
    }
  }

 private static void createLogFile(String logPath) {
    File logFile = new File(logPath);
    if (!logFile.getParentFile().exists()) {
      try {
          logFile.getParentFile().mkdirs();
      } catch (Exception e) {
          Logger.getLogger(Selnovik.class).info("Unable to create application log file in " + logFile.getAbsolutePath());
      }
    }
 }


  /**
    * Hide Constructor.
    */
  private ExceptionHandler() {
    // only way to get one is with getInstance, so hidden.
  }

  /**
   * Gets the singleton instance of the ExceptionHandler.
   *
   * @return the singleton instance of the ExceptionHandler.
   */
  public static ExceptionHandler getInstance() {
    if (instance == null) {
      instance = new ExceptionHandler();
    }

    return instance;
  }

  /**
   * <p>Handles caught exceptions.</p>
   *
   * <p>Rolls back the current transaction, if any, and logs the throwable
   * to the error reporter.</p>
   *
   * @param throwable Throwable being handled.
   */
   public static void handle(Throwable throwable) {
       handle("No Comment entered", throwable);
   }

  /**
   * <p>Handles caught exceptions.</p>
   *
   * <p>Rolls back the current transaction, if any, and logs the throwable
   * to the error reporter.</p>
   *
   * @param comment    Comment supplied by the user.
   * @param throwable  Throwable being handled.
   */
  public static void handle(String comment, Throwable throwable) {

    // --- Ignore exceptions raised in WInputMethod ---
    StackTraceElement[] stack = throwable.getStackTrace();
      if (stack.length > 0 &&
          (stack[0].getClassName() + "." + stack[0].getMethodName()).equals("sun.awt.windows.WInputMethod.dispatchEvent")) {
        getInstance().consoleLogger.info("Ignoring", throwable);
        return;
      }

    // --- Try to rollback the transaction  if there is one
    try {
       DaoManager.rollbackTransaction();
       Logger.getRootLogger().warn("Transaction Rolled Back after Exception!");
    } catch (Throwable t) {
       Logger.getRootLogger().warn("Exception during Rollback!");
       getInstance().consoleLogger.info("Ignoring:  ", throwable);
    }

    // this will extract the best info from a SQLException
    // if there is one
    comment += getSQLInfo(throwable);

    Logger.getRootLogger().error("Fatal Application Exception Encountered.  Invoking Error Reporter.");
    getInstance().reportLogger.error(comment, throwable);

}

private static String getSQLInfo(Throwable rootThrowable) {
  Throwable throwable = rootThrowable;
  StringBuffer sqlInfo = new StringBuffer();
  int count = 0;
  do {
    if  (java.sql.SQLException.class.isAssignableFrom( throwable.getClass() ) ) {
      SQLException se = (SQLException) throwable;
      sqlInfo.append(", ");
      sqlInfo.append("SQL state: ");
      sqlInfo.append(se.getSQLState());
      sqlInfo.append(", ");
      sqlInfo.append("SQL error code: ");
      sqlInfo.append(se.getErrorCode());
      sqlInfo.append(", SQL Message: ");
      sqlInfo.append(se.getMessage());
    }
    throwable = throwable.getCause();
    count++;
  } while (throwable != null && count < 20);
  return sqlInfo.toString();

}


}
