/*
 * Background task that writes every book in the database to one SEF file and the signatures of all
 * valid keys to keys.sbk in the same directory, then ends the process. The constructor connects to
 * the database and collects all book codes, so the task length is known before run(). run()
 * exports the books one per transaction, validates the file, writes the keys, reports any failure
 * and notifies listeners. Every error the task reports also deletes the target SEF file.
 */
package sb.exim.mass;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import sb.dao.DaoManager;
import sb.exim.ExportException;
import sb.exim.SEFWriter;
import sb.model.Key;
import sb.model.Selnovik;
import sb.util.ProgressListener;
import sb.util.bundle.LocaleBundle;
import sb.util.db.Database;

/**
 * Exports all books to a SEF file and all valid keys
 * to a keys file beside it.
 */
public class MassExportTask extends LegacyTask {

  protected Collection<String> bookCodes = new ArrayList<String>();
  protected Selnovik selnovik;

  public MassExportTask(File file) {
    this(file, null);
  }

  public MassExportTask(File f, ProgressListener listener) {
    super(f, listener);

    fireMessage(LocaleBundle
        .getText("sb.task.ImportTask.DBSetUp"));
    Database db = sb.Selnovik.setupDatabase(null);
    DaoManager.setDatabase(db);
    DaoManager.startTransaction();
    DaoManager.commitTransaction();

    DaoManager.startTransaction();
    // Codes are kept in findAll order, which fixes both the export order and the task length.
    List<Selnovik> shellbooks = DaoManager.getBookDao()
        .findAll();
    for (Selnovik b : shellbooks) {
      bookCodes.add(b.getBookCode());
    }
    DaoManager.commitTransaction();
  }

  public int calculateTaskLength() {
    return bookCodes.size();
  }

  @Override
  public void run() {
    try {
      exportBooks();
      exportKeys();
    }
    catch (Throwable e) {
      // Any throwable, including one from a writer close, becomes an error message, so the exit
      // below runs whenever finished() returns.
      fireError(formatException(e));
    }
    finally {
      finished();
    }
    // Exit the application once the export is done
    System.exit(0);
  }

  // Private methods =========================================================
  private void exportBooks() throws IOException {
    boolean started = false;

    SEFWriter sefw = null;
    try {
      sefw = new SEFWriter(targetFile.getAbsolutePath());
    }
    catch (ExportException ex) {
      // Marks the run as interrupted so listeners receive canceled=true; the error report also
      // deletes the target file.
      isInterrupted = true;
      fireError(formatException(ex));
      finished();
      return;
    }
    String currBookCode = null;
    try {
      for (String bookCode : bookCodes) {
        // Checked before each book; an interrupt stops the loop, yet the books written so far are
        // still closed and validated.
        if (isInterrupted) {
          break;
        }
        currBookCode = bookCode;
        loadAndExportBook(bookCode, sefw);
      }

      sefw.close();

      // Validate the resulting file
      started = DaoManager.startTransaction();
      try {
        sefw.validate();
      }
      catch (ExportException e) {
        fireError(formatException(
            e,
            LocaleBundle
                .loadText("sb.task.LoadAndExportBooksTask.invalidFileName")));
      }
    }
    catch (ExportException ee) {
      // selnovik holds the book last loaded by loadAndExportBook; when it is null, the book code
      // is shown instead.
      String bookMsg = selnovik == null ? currBookCode : selnovik.getTitle();
      String message = "Unexpected error exporting: "
          + bookMsg;
      fireError(formatException(ee, message));
    }
    finally {
      DaoManager.commitTransaction(started);
      try {
        // A second close, after the one above or after a failure; anything it throws is ignored.
        sefw.close();
      }
      catch (Throwable e) {}
    }
  }

  private void exportKeys() throws IOException {
    boolean started = DaoManager.startTransaction();
    FileWriter writer = null;
    try {
      StringBuffer buffer = new StringBuffer();

      List<Key> keys = DaoManager.getKeyDao()
          .findAllValid();
      for (Key key: keys) {
        buffer.append(key.getSignature())
            .append('\n');
      }
      
      // Example: a target of /data/all.sef gives /data/keys.sbk; FileWriter then replaces any
      // existing content.
      File sbkFile = new File(targetFile.getParentFile(),
          "keys.sbk");
      sbkFile.createNewFile();
      writer = new FileWriter(sbkFile);
      writer.write(buffer.toString());
      writer.flush();
    }
    catch (Exception e) {
      // A key export failure goes through the overridden fireError, so it also deletes the SEF
      // file already written.
      fireError(formatException(e));
    }
    finally {
      if (writer != null) {
        writer.close();
      }
      DaoManager.commitTransaction(started);
    }
  }

  private void loadAndExportBook(String bookCode,
      SEFWriter efw) throws IOException {
    // Each book is loaded in its own transaction.
    DaoManager.startTransaction();
    selnovik = DaoManager.getBookDao()
        .findByBookCodeInitialized(bookCode);
    // A code whose book is no longer found is skipped without a message.
    if (selnovik != null) {
      fireMessage(LocaleBundle
          .getText("sb.exim.mass.MassExportPanel.msgExporting")
          + " \""
          + selnovik.getTitle()
          + '"');
      efw.addBook(selnovik, true, null);
      fireMessage(LocaleBundle
          .getText("sb.exim.mass.MassExportPanel.msgExported")
          + " \""
          + selnovik.getTitle()
          + '"');
    }
    DaoManager.commitTransaction();
  }

  @Override
  protected void fireError(String msg) {
    // Deletion happens before listeners are told, for every error the task reports.
    targetFile.delete();
    super.fireError(msg);
  }

  @Override
  public int getTaskLength() {
    return bookCodes.size();
  }
}
