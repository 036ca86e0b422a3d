package sb.exim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import sb.dao.DaoManager;
import sb.exim.mass.LegacyTask;
import sb.exim.mass.MassExportTask;
import sb.exim.mass.MassImportTask;
import sb.ui.SplashScreen;
import sb.util.InterruptListener;
import sb.util.LocaleManager;
import sb.util.Platform;
import sb.util.ProgressIndicator;
import sb.util.ProgressListener;
import sb.util.SBFileView;
import sb.util.bundle.LocaleBundle;

/**
 * class that handles massexim of older database to current database
 */
public class LegacyDatabaseHandler {

  protected final static String MASSEXIM = "massexim";
  protected final static String MASSEXIM_JAR = "massexim.jar";
  protected final static String SELNOVIK_JAR = "Selnovik.jar";
  protected final static String JAVA_EXE = "/bin/java";
  protected final static String PARAM_IMPORT = "-import";
  protected final static String PARAM_EXPORT = "-export";
  protected final static String PARAM_FILE = "-file";
  protected final static String PARAM_LIB = "-lib";

  public final static String PARAM_TASK_LENGTH = "task_length:";

  protected static final String LIB_PATH = System.getProperty("user.dir") + File.separator + "lib";
  protected final static String ALL_SEF_PATH = Platform.getApplicationDataDir() + File.separator + "all.sef";

  protected final static Logger LOGGER = Logger.getLogger(LegacyDatabaseHandler.class);

  protected static boolean exportFailed = false;

  protected static final String[] ignore =
    {
      "Database path:",
      "MLog clients using log4j logging.",
      "Initializing c3p0",
      "Exporting to",
      "XML Resolver:",
      "Total time to export",
      "Initializing book",
      "Done Initializing book"
    };

  /**
   * imports legacy books
   *
   * @param parent parent splash screen of application.
   */
  public static void importLegacyBooks(SplashScreen parent) {
    boolean done = false;

    // initialize exim failure (for detecting when exim fails)
    exportFailed = false;

    // File Location for all sef file
    final File allSefFile = new File(ALL_SEF_PATH);

    try {
      // for mass importing
      final ProgressIndicator indicator = new ProgressIndicator(parent, 0, false);
      indicator.setIndeterminate(true);
      indicator.getProgressDialog().setSize(400, indicator.getProgressDialog().getHeight());
      indicator.setStringLength(100);
      indicator.setText(LocaleBundle.getText("sb.exim.LegacyDatabaseHandler.initializing"));
      indicator.setTitle(LocaleBundle.getText("sb.exim.LegacyDatabaseHandler.ProgressTitle"));
      indicator.getProgressDialog().setLocationRelativeTo(parent);

      indicator.show();

      //call mass exim
      final List<String> args = new LinkedList<String>();

      // jvm path
      args.add(getJvmPath());

      // -cp <classpath>
      args.add("-cp");
      args.add(getClassPath(LIB_PATH));

      // class name
      args.add("sb.exim.LegacyDatabaseHandler");

      // -export
      args.add("-export");

      // -file <all.sef>
      args.add("-file");
      args.add(ALL_SEF_PATH);

      String[] argArray = new String[args.size()];
      args.toArray(argArray);

      // execute java
      final Process process = Runtime.getRuntime().exec(argArray);

      Thread errorThread = new Thread("Errors") {
        public void run() {
          LegacyDatabaseHandler.handleErrors(process, indicator);
        }
      };

      Thread resultThread = new Thread("Output") {
        public void run() {
          LegacyDatabaseHandler.handleOutput(process, indicator);
        }
      };

      errorThread.start();
      resultThread.start();

      // wait for process to finish
      int res = process.waitFor();
      done = (res == 0);

      // after exim completes, import all.sef to current version database
      if (done && allSefFile.exists()) {
        MassImportTask importTask = new MassImportTask(allSefFile, null, indicator);
        importTask.run();
      }

      indicator.setValue(indicator.getMaximum());

    } catch (InterruptedException e) {
      LOGGER.error("", e);
      return;
    } catch (IOException e) {
      LOGGER.error("", e);
      return;
    } finally {
      // clean up class path
      cleanClassPath();

      if (done)
        allSefFile.delete();
    }
  }

  /**
   * creates classpath for process call
   *
   * @param libPath absolute lib path
   * @return classpath
   */
  protected static String getClassPath(String libPath) {
    StringBuffer classpath = new StringBuffer();

    // get jar files in lib dir
    File root = new File(libPath);
    if (root.exists()) {
      File[] jars = root.listFiles();

      for (File jar : jars) {

        // skip selnovik jar file
        if (jar.getName().equals(SELNOVIK_JAR)) {
          continue;
        }

        // copy massexim resource to user dir
        else if (jar.getName().equals(MASSEXIM)) {
          File massexim = new File(Platform.getApplicationDataDir(), MASSEXIM_JAR);

          if (copyMassEximJar(jar, massexim)) {
            classpath.append(massexim.getAbsolutePath()).append(File.pathSeparator);
          }

          continue;
        }

        String extension = SBFileView.getExtension(jar);

        if (extension.equalsIgnoreCase("jar") ||
          extension.equalsIgnoreCase("zip")) {
          classpath.append(jar.getAbsolutePath()).append(File.pathSeparator);
        }
      }
    }

    return classpath.toString();
  }

  /**
   * cleans classpath of dynamically added jar files
   */
  protected static void cleanClassPath() {
    // clean massexim
    File jar = new File(Platform.getApplicationDataDir(), MASSEXIM_JAR);

    if (jar.exists())
      jar.deleteOnExit();
  }

  /**
   * returns path to jvm executable
   *
   * @return absolute path to jvm
   */
  private static String getJvmPath() {
    StringBuffer jrePath = new StringBuffer();
    String javaPath = System.getProperty("java.home");
    jrePath.append(javaPath).append(JAVA_EXE);

    return jrePath.toString();
  }

  /**
   * handles output for process
   *
   * @param process   java vm process
   * @param indicator progress indicator
   */
  public static void handleOutput(Process process, ProgressIndicator indicator) {
    BufferedReader reader = null;

    try {
      reader =
        new BufferedReader(new InputStreamReader(process.getInputStream()));

      String line = reader.readLine();

      while (line != null) {

        // check for task length
        if (line.startsWith(PARAM_TASK_LENGTH)) {
          String value = line.substring(PARAM_TASK_LENGTH.length(), line.length());
          if (indicator != null) {
            indicator.setIndeterminate(false);
            indicator.setMaximum(Integer.parseInt(value) * 4);
          }

          line = reader.readLine();
          continue;
        }

        if (indicator == null) {
          LOGGER.debug(line);
        } else if (isIgnore(line)) {
          LOGGER.debug(line);
        } else {
          indicator.progress(line);
        }

        line = reader.readLine();
      }

      reader.close();

    } catch (IOException e) {
      LOGGER.error("", e);
    } finally {
      if (reader != null)
        try {
          reader.close();
        } catch (IOException e) {
          LOGGER.error("", e);
        }
    }
  }

  /**
   * handles errors for process
   *
   * @param process   java vm process
   * @param indicator progress indicator
   */
  public static void handleErrors(Process process, ProgressIndicator indicator) {
    BufferedReader reader = null;

    try {
      reader =
        new BufferedReader(new InputStreamReader(process.getErrorStream()));

      String line = reader.readLine();
      while (line != null) {
        exportFailed = true;

        if (indicator == null)
          LOGGER.error(line);
        else
          indicator.error(line);

        line = reader.readLine();
      }

      reader.close();

    } catch (IOException e) {
      LOGGER.error("", e);
    } finally {
      try {
        if (reader != null)
          reader.close();
      } catch (IOException e) {
        LOGGER.error("", e);
      }
    }
  }

  /**
   * exports/imports books from a version
   *
   * @param args command line arguments
   */
  public static void main(String[] args) {
    try {
      DaoManager.setDatabase(null);

      Logger.getRootLogger().removeAllAppenders();
      Logger.getRootLogger().addAppender(new ConsoleAppender(new PatternLayout()));
      LocaleManager.configureLocales();

      File destFile = new File(getFile(args));

      LegacyTask task;
      if (isImport(args)) {
        task = new MassImportTask(destFile, new File(getLibDir(args)), new ConsoleListener());
      } else {
        task = new MassExportTask(destFile, new ConsoleListener());
      }

      task.run();
    } catch (Exception e) {
      System.err.println(LegacyTask.formatException(e));
    }
  }

  /**
   * gets lib dir from command line arguments
   *
   * @param args command line arguments
   * @return dir containing lib entries
   */
  private static String getLibDir(String[] args) {
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals(PARAM_LIB)) {
        return args[i + 1];
      }
    }
    return null;
  }

  /**
   * checks command line arguments for import flag
   *
   * @param args command line arguments
   * @return true if importing, otherwise false.
   */
  protected static boolean isImport(String[] args) {
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals(PARAM_IMPORT))
        return true;
    }

    return false;
  }

  /**
   * gets file from command line arguments
   *
   * @param args command line arguments
   * @return file derived from arguments
   */
  protected static String getFile(String[] args) {
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals(PARAM_FILE))
        return args[i + 1];
    }
    return null;
  }

  /**
   * checks if migration is possible
   *
   * @param parent application splash screen
   * @return true if migration is possible, otherwise false
   */
  public static boolean isMigrationPossible(SplashScreen parent) {
    final File dbPath = Platform.getInstalledDBDir(14);

    if (!dbPath.exists()) {
      final File prevDBPath = Platform.getInstalledDBDir(13);

      if (prevDBPath.exists()) {
        final Object[] options = {LocaleBundle.getText("sb.exim.LegacyDatabaseHandler.Migrate"), LocaleBundle.getText("sb.exim.LegacyDatabaseHandler.Empty")};
        final String title = LocaleBundle.getText("sb.exim.LegacyDatabaseHandler.ImportTitle");
        final String message = LocaleBundle.getText("sb.exim.LegacyDatabaseHandler.ImportSuggestMessage");

        // show import dialog
        int result = JOptionPane.showOptionDialog(
          parent,
          message,
          title,
          JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE,
          null,
          options,
          options[0]);

        if (result == JOptionPane.YES_OPTION)
          return true;
      }
    }

    return false;
  }

  /**
   * copies massexim jar to user dir
   *
   * @param source source lib file
   * @param target target user dir file
   * @return true if copied, otherwise false
   */
  protected static boolean copyMassEximJar(File source, File target) {
    FileInputStream inputStream = null;
    FileOutputStream outputStream = null;
    FileChannel channelIn = null;
    FileChannel channelOut = null;

    boolean copied = false;
    try {
      outputStream = new FileOutputStream(target);
      channelOut = outputStream.getChannel();

      inputStream = new FileInputStream(source);
      channelIn = inputStream.getChannel();

      channelIn.transferTo(0, source.length(), channelOut);
      LOGGER.info("copied " + target.getAbsolutePath());

      copied = true;
    } catch (Exception e) {
      LOGGER.info("failed to copy " + source.getAbsolutePath());
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
          inputStream = null;
        }
        if (outputStream != null) {
          outputStream.close();
          outputStream = null;
        }
        if (channelIn != null) {
          channelIn.close();
          channelIn = null;
        }
        if (channelOut != null) {
          channelOut.close();
          channelOut = null;
        }
      } catch (IOException ex) {
        // do nothing
      }
    }

    return copied;
  }

  /**
   * checks line to see if it is to be ignored.
   *
   * @param line line to check
   * @return true if line should be ignored, otherwise false
   */
  private static boolean isIgnore(String line) {
    for (int i = 0; i < ignore.length; i++) {
      if (line.startsWith(ignore[i]))
        return true;
    }

    return false;
  }

  /**
   * console listener for progress
   */
  private static class ConsoleListener implements ProgressListener {
    public void addInterruptListener(InterruptListener listener) {
    }

    public void removeInterruptListener(InterruptListener listener) {
    }

    public void started() {
      System.out.println("Started...");
    }

    public void progress(String message) {
      System.out.println(message);
    }

    public void error(String message) {
      System.err.println(message);
    }

    public void finished(boolean canceled) {
      if (canceled)
        System.out.println("...Canceled");
      else
        System.out.println("...Completed");
    }
  }

}
