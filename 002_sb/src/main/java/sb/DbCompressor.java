/*
 * Compacts the application database from the command line or by double click, but only while no
 * other application instance holds the lock. The directory comes from a VM argument if one is set,
 * otherwise from a directory chooser. After Database confirms that the directory is valid,
 * compress runs each table through compressTable in turn.
 */
package sb;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import sb.util.Platform;
import sb.util.db.Database;

public class DbCompressor {

  public static void main(String args[]) {
    // The check also acquires the instance lock for this process when it is free, so an instance
    // started later sees one as running.
    if (LockChecker.isInstanceRunning()) {
      JOptionPane.showMessageDialog(null, "Close Selnovik before compressing database"
          , "Application Open", JOptionPane.ERROR_MESSAGE);
      return;
    }

    String vmArg = Platform.getDatabasePathVmArg();
    // The VM argument path takes priority, and the chooser appears only when that argument is
    // absent.
    File dbDir = (vmArg == null) ? promptForDatabase() : new File(vmArg);
    System.out.println("Compact Database at: " + dbDir);

    if (dbDir != null) {
      Database database = Selnovik.getDatabase(dbDir);

      // An invalid directory ends the run without any message.
      if (!database.isValidDbDir(dbDir)) return;

      compress(database);
    }
  }

  /**
   * Returns the chosen directory. The result may be null, which main treats as nothing to
   * compress.
   */
  private static File promptForDatabase() {
    JFileChooser chooser = new JFileChooser();
    chooser.setCurrentDirectory(Platform.getApplicationDataDir());
    chooser.setDialogTitle("Choose Database Directory");
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.setApproveButtonText("Compress");
    chooser.setFileHidingEnabled(false);
    chooser.showOpenDialog(null);
    return chooser.getSelectedFile();
  }

  /**
   * Tables are compressed one after another in the order listed below, and the elapsed time is
   * logged in milliseconds.
   */
  public static void compress(Database db) {
    Logger.getRootLogger().info("Compressing Database");

    long time = System.currentTimeMillis();

    db.compressTable("blob_storage");
    db.compressTable("thingy");
    db.compressTable("thingy_metadata");
    db.compressTable("page");
    db.compressTable("content");
    db.compressTable("book");
    db.compressTable("book_metadata");
    db.compressTable("book_font");

    db.compressTable("users");
    db.compressTable("system_parameter");
    db.compressTable("user_parameter");

    db.compressTable("topic");
    db.compressTable("thingy_repeat_pattern");
    db.compressTable("idea");

    db.compressTable("weblink");
    db.compressTable("keyword");
    db.compressTable("language_info");
    db.compressTable("locale");
    db.compressTable("rob");

    Logger.getRootLogger().info("Compression finished in: " + (System.currentTimeMillis() - time));
  }
}
