/*
 * Finds a program executable in the working directory and relaunches it with a launcher chosen per
 * platform, then ends the current process. getExecutablePath supplies the path that both restart
 * and getCommand build on.
 */
package sb;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

import sb.util.Platform;
import sb.util.PublisherExeFilter;

public class Restarter {
  public static void restart() {
    String exe = Restarter.getExecutablePath();

    if(exe != null) {
      try {
        if(Platform.isMac()) {
          Runtime.getRuntime().exec(new String[] { "open", exe });
        } else if(Platform.isWin()) {
          Runtime.getRuntime().exec("cmd /c " + exe);
        } else {
          Runtime.getRuntime().exec(new String[] { exe });
        }
      } catch(IOException ex) {
        // A launch failure escapes as an unchecked exception, so the exit below is not reached in
        // that case.
        throw new RuntimeException(ex);
      }
    } else {
      Logger.getLogger(Restarter.class).warn("Unable to find program executable to restart!");
    }

    // Exits with status 1 whether or not an executable was found.
    System.exit(1);
  }

  /**
   * Builds the same launch command as restart as one string, adding the platform prefix only when
   * an executable was found.
   */
  public static String getCommand() {
    String exe = Restarter.getExecutablePath();
    StringBuffer command = new StringBuffer();

    if(exe != null) {
      if(Platform.isMac()) {
        command.append("open ");
      } else if(Platform.isWin()) {
        command.append("cmd /c ");
      }
    }
    command.append(exe);

    return command.toString();
  }

  public static String getExecutablePath() {
    File home = new File(System.getProperty("user.dir"));
    Logger.getLogger(Restarter.class).debug("user.dir = " + home);

    PublisherExeFilter publisherFilter = new PublisherExeFilter();
    String exe = null;
    // listFiles returns null when user.dir cannot be listed, hence the null check.
    File[] execs = home.listFiles(publisherFilter);
    if(execs != null && execs.length > 0) {
      for(int i=0; i < execs.length; i++) {
        Logger.getLogger(Restarter.class).debug("curr path = " + execs[i]);
      }

      // Only the first match is used; on Windows the path is quoted so that spaces survive the
      // "cmd /c" string.
      if(Platform.isWin()) exe = '"' + execs[0].getAbsolutePath() + '"';
      else exe = execs[0].getAbsolutePath();
    }

    Logger.getLogger(Restarter.class).debug("executable = " + exe);

    return exe;
  }
}
