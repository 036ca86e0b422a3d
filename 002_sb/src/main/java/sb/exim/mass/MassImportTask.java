/*
 * Replaces the books of a SEF file in the local library and then imports a keys.sbk file found in
 * the same directory. The constructor first makes sure a database exists, by unzipping or building
 * one, and then reads one ImportItem per book code in the SEF index. run opens a SEFReader and
 * handles each item in turn. If a book with the same code already exists, it is deleted and the
 * new one imported in a single transaction, which is rolled back when the import fails. The lists
 * importedIds and deletedIds record the outcome for each code. finished deletes the SEF file only
 * when every item was imported and the task was not interrupted.
 */
package sb.exim.mass;

import com.selnovik.key.KeyManager;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipException;

import org.apache.log4j.Logger;

import sb.biz.BookDeleter;
import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.dao.SelnovikDbBuild;
import sb.exim.ImportException;
import sb.exim.IncompatibleVersionException;
import sb.exim.MetadataReader;
import sb.exim.MissingDataException;
import sb.exim.SEFReader;
import sb.exim.SefIndex;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.ui.exim.ImportItem;
import sb.util.Platform;
import sb.util.ProgressListener;
import sb.util.Unzip;
import sb.util.bundle.LocaleBundle;
import sb.util.db.Database;

/**
 * Imports all books of a SEF file, replacing existing
 * ones, and the keys file beside it.
 */
public class MassImportTask extends LegacyTask {

  protected static final String title = LocaleBundle
      .loadText("sb.task.ImportTask.Title");
  protected static final String IMPORT_PATTERN = LocaleBundle
      .loadText("sb.task.ImportTask.Importing");
  protected static final String IMPORTED_PATTERN = LocaleBundle
      .loadText("sb.task.ImportTask.Imported");
  protected static final String DELETE_PATTERN = LocaleBundle
      .loadText("sb.task.ImportTask.Deleting");

  /**
   * Codes whose old book was deleted; a code is removed again when its replacement failed and the
   * transaction was rolled back, restoring the old book.
   */
  protected final Collection<String> deletedIds = new LinkedList<String>();

  protected SEFReader reader;
  /**
   * Codes that the reader imported without an exception; importItems uses it to choose between
   * commit and rollback, and run compares its size with importItems.
   */
  protected final List<String> importedIds = new LinkedList<String>();
  protected List<ImportItem> importItems;

  protected boolean success;

  // ctors ===================================================================
  public MassImportTask(File file, File libDir) {
    this(file, libDir, null);
  }

  public MassImportTask(File f, File libDir,
      ProgressListener listener) {
    super(f, listener);
    // The database must be set before readImportItems, which opens a book DAO transaction.
    setupDatabase(libDir);

    importItems = readImportItems();
  }

  // Runnable methods ========================================================
  public void run() {
    try {
      reader = new SEFReader(targetFile);
      importItems(importItems);
      importKeys();
      // For example, with 5 items and 4 imported, success is false and finished keeps the SEF
      // file; an interrupted run also leaves fewer ids.
      success = importedIds.size() == importItems.size();
      fireMessage(LocaleBundle
          .getText("sb.task.ImportTask.Success"));
    }
    catch (ImportException ie) {
      // Only a zip failure is reported as a corrupt file; any other ImportException is rethrown,
      // though finally still closes the reader and calls finished.
      if (ie.getCause() instanceof ZipException) {
        String errorMsg = targetFile.getName() + ' '
            + LocaleBundle
                .loadText("sb.task.ImportTask.corruptFile");
        showError(ie, errorMsg);
      }
      else {
        throw ie;
      }
    }
    catch (Throwable throwable) {
      String errorMsg = targetFile.getName() + ' '
          + LocaleBundle
              .loadText("sb.task.ImportTask.InvalidFile");
      showError(throwable, errorMsg);
    }
    finally {
      // reader stays null when the SEFReader constructor throws.
      if (reader != null) {
        reader.close();
      }
      finished();
    }
  }

  @Override
  protected void finished() {
    super.finished();
    
    // If the import completed successfully,
    // then remove the file on disk
    if (success && !isInterrupted) {
      targetFile.delete();
    }
    
    // Always remove the keys file
    File sbkFile = new File(targetFile.getParentFile(),
        "keys.sbk");
    if (sbkFile.exists()) {
      sbkFile.delete();
    }
  }
  
  @Override
  public int getTaskLength() {
    // One step per book listed in the SEF index, fixed when the task is constructed.
    return importItems.size();
  }

  // Protected methods =======================================================
  protected void importKeys() throws IOException {
    File sbkFile = new File(targetFile.getParentFile(),
        "keys.sbk");
    if (sbkFile.exists()) {
      try {
        KeyManager.importSBKFile(sbkFile);
      }
      catch (Exception e) {
        String errorMsg = "Unable to import keys: "
            + sbkFile.getAbsolutePath();
        showError(e, errorMsg);
      }
    }
  }

  protected void importItems(List<ImportItem> items)
      throws ImportException {
    boolean exists;
    for (ImportItem importItem : items) {
      // Interruption is checked only between books, so a book already started is completed.
      if (isInterrupted) {
        return;
      }

      // The existence check runs in its own short transaction, separate from the change that
      // follows.
      DaoManager.startTransaction();
      exists = DaoManager.getBookDao().existsByBookCode(
          importItem.identifier);
      DaoManager.commitTransaction();

      if (exists) {
        DaoManager.startTransaction();
        deleteBook(importItem);
        importBook(importItem);
        // importBook reports its own errors and does not rethrow them, so failure is detected by
        // the code missing from importedIds rather than by an exception.
        if (importedIds.contains(importItem.identifier)) {
          DaoManager.commitTransaction();
        }
        else {
          DaoManager.rollbackTransaction();
          deletedIds.remove(importItem.identifier);
        }
      }
      else {
        // A new book's transaction is committed even when importBook failed, because that failure
        // is only reported.
        DaoManager.startTransaction();
        importBook(importItem);
        DaoManager.commitTransaction();
      }
    } //end for
  } // end importItems

  protected void deleteBook(ImportItem importItem) {
    fireMessage(MessageFormat.format(DELETE_PATTERN,
        importItem.title));
    Selnovik selnovik = DaoManager.getBookDao()
        .findByBookCode(importItem.identifier);

    // The active user's entry for this code is removed and persisted inside the caller's
    // transaction, so a rollback restores it along with the book.
    SelnovikUser user = UserManager.getActiveUser();
    if (user != null) {
      user.removeRob(importItem.identifier);
      DaoManager.getUserDao().makePersistent(user);
    }

    BookDeleter.delete(selnovik);

    deletedIds.add(importItem.identifier);
  }

  protected void importBook(ImportItem importItem)
      throws ImportException {
    String[] bookTitle = new String[1];
    bookTitle[0] = importItem.title;

    try {
      fireMessage(MessageFormat.format(IMPORT_PATTERN,
          importItem.title));
      // The identifier is recorded only after importBook returns normally; every failure below
      // leaves it out.
      reader.importBook(importItem.identifier);
      importedIds.add(importItem.identifier);
      fireMessage(MessageFormat.format(IMPORTED_PATTERN,
          importItem.title));
    }
    catch (IncompatibleVersionException e) {
      String errorMsg = LocaleBundle
          .loadText("sb.task.ImportTask.VersionError")
          + ": \n" + bookTitle[0];
      showError(e, errorMsg);
    }
    catch (MissingDataException mde) {
      String errorMsg = LocaleBundle
          .loadText("sb.task.ImportTask.MissingDataError")
          + ": \n" + bookTitle[0];
      showError(mde, errorMsg);
    }
    catch (ImportException importException) {
      String errorMsg = targetFile.getName() + "-\n"
          + bookTitle[0] + '\n' + LocaleBundle
              .loadText("sb.task.ImportTask.InvalidFile");
      showError(importException, errorMsg);
    }
    catch (Throwable throwable) {
      String errorMsg = targetFile.getName() + "-\n"
          + importItem.title + '\n' + LocaleBundle
              .loadText("sb.task.ImportTask.InvalidFile");
      showError(throwable, errorMsg);
    }
  }

  protected void showError(Throwable importException,
      String errorMsg) {
    // The full exception goes to the log at debug level only, while the user sees the formatted
    // message through fireError.
    Logger.getLogger(MassImportTask.class).debug(
        "Error while importing.  Dialog shown to user.",
        importException);
    fireError(formatException(importException, errorMsg));
  }

  protected List<ImportItem> readImportItems() {
    MetadataReader currentReader = new MetadataReader(
        targetFile);
    SefIndex sefIndex = new SefIndex(targetFile);

    List<ImportItem> result = new LinkedList<ImportItem>();
    try {
      // A failure for any book code resets read-only and rolls back the transaction before
      // wrapping the cause, so a single bad entry aborts the whole list and therefore the
      // constructor.
      DaoManager.getBookDao().setReadOnly(true);
      DaoManager.startTransaction();
      for (String bookCode : sefIndex.getBookCodes()) {
        try {
          ImportItem importItem = currentReader
              .getImportItem(bookCode);
          // A missing item is thrown here and caught by the Throwable handler just below, which
          // rewraps it as corrupt metadata.
          if (importItem == null) {
            throw new ImportException(
                "Could not find metadata for book: "
                    + bookCode);
          }
          result.add(importItem);
        }
        catch (Throwable th) {
          DaoManager.getBookDao().setReadOnly(false);
          DaoManager.rollbackTransaction();
          throw new ImportException(
              "Corrupt Metadata in: " + bookCode, th);
        }
      } // end for
      DaoManager.commitTransaction();
      DaoManager.getBookDao().setReadOnly(false);
    }
    finally {
      // Both readers are closed whether the metadata pass succeeded or failed.
      sefIndex.close();
      currentReader.close();
    }

    return result;
  }

  /**
   * Static and public, so it can prepare the database independently of a task; it returns the
   * database that DaoManager now uses.
   */
  public static Database setupDatabase(File libDir) {
    // 1. Get database for the platform's database path
    Database db = sb.Selnovik
        .getDatabase(Platform.getDatabasePath());

    // 2. Extract from the lib directory if no database
    // exists
    if (!db.getDbDir().exists()) {
      extractDatabase(db, libDir);
    }

    // 3. Inform the DaoManager
    DaoManager.setDatabase(db);
    // The absolute database path is also published as a system property.
    System.setProperty("selnovik.db.path", db.getDbPath()
        .getAbsolutePath());

    // 4. Connecting to database
    DaoManager.startTransaction();
    DaoManager.commitTransaction();

    Logger.getLogger(sb.Selnovik.class).info(
        "Database path: "
            + db.getConnectionUrl());

    return db;
  }

  protected static void extractDatabase(Database db,
      File libDir) {
    // An installed Database.zip in libDir is preferred; the database is built from the schema at
    // the database path only when that archive is absent.
    File databaseZipPath = new File(libDir, "Database.zip");
    if (databaseZipPath.exists()) {
      Logger.getLogger(sb.Selnovik.class).info(
          "Extracting new database " + databaseZipPath);
      // No database exists so extract one from the installed
      // archive
      Unzip.unzip(databaseZipPath, db.getDbDir());
    }
    else {
      // no installed archive: build it from the schema, as Selnovik does
      SelnovikDbBuild.staticBuild(db.getDbPath());
    }
  }
}
