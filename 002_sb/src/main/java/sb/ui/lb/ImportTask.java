/*
 * Imports chosen books from SEF files in the background, one file at a time, and asks the user
 * what to do when a book with the same code is already stored. doImport opens a SEFReader for each
 * file and hands that file's items to importItems. importItems checks each book's code, prompts on
 * a clash, and then imports it, or deletes and re-imports it within one transaction. The
 * replaceAll, skipAll and cancelled flags are reset once per run and carry over between files. The
 * collected deletedIds and importedIds are applied to the library browser on the event thread in
 * finished.
 */
package sb.ui.lb;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

import sb.biz.BookDeleter;
import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.exim.ImportException;
import sb.exim.IncompatibleVersionException;
import sb.exim.MissingDataException;
import sb.exim.SEFReader;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.task.AbstractTask;
import sb.ui.exim.ImportItem;
import sb.util.ProgressIndicator;
import sb.util.bundle.LocaleBundle;
import sb.widget.WidgetManager;

/**
 * Background task that handles the import of SEF files
 */
public class ImportTask extends AbstractTask {
   /**
    * Internal answers returned by prompt; they differ from the JOptionPane button indexes, which
    * prompt maps onto them.
    */
   private static final int CANCEL = 0;
   private static final int REPLACE = 1;
   private static final int SKIP = 2;
   private static final int REPLACEALL = 3;
   private static final int SKIPALL = 4;
   /** Dialog Title */
   protected static final String title = LocaleBundle.loadText("sb.task.ImportTask.Title");
   /**
    * MessageFormat text whose first argument importBook fills with the book title.
    */
   private final static String pattern =
       LocaleBundle.loadText("sb.task.ImportTask.Importing");

   private static final MessageFormat importMessage = new MessageFormat(pattern);

   /**
    * Static, so it is shared by every instance: when true, some failures are thrown as
    * ImportException instead of being shown in an error dialog.
    */
   private static boolean rethrowExceptions;

   /**
    * Codes of books deleted for replacement; importItems removes a code again when its replacement
    * fails and is rolled back, so finished only drops rows that were really replaced.
    */
   private final Collection<String> deletedIds = new LinkedList<>();
   /** Files being imported, with the books to import from each */
   protected final Map<File, List<ImportItem>> importItemsByFile;

   /**
    * Its name is used in the error messages of doImport and importBook.
    */
   private File currentFile;

   /**
    * Opened anew for each file in doImport; importBook reads through it, so it must be set before
    * importItems runs.
    */
   private SEFReader reader;

   /**
    * Set from the apply-to-all checkbox; because doImport resets it only at the start, a choice
    * made for one file also applies to the files after it.
    */
   private boolean replaceAll;

   private boolean skipAll;

   /**
    * Set when the user picks Cancel in the prompt; stops both the item loop and the file loop.
    */
   private boolean cancelled;
   /** List of IDs that were successfully imported */
   protected final List<String> importedIds = new LinkedList<>();
   private final LibraryBrowser lb;

   /**
    * Import Task Constructor
    *
    * @param importItems map of files to the list of books being imported
    * @param indicator   progress indicator
    * @param browser     library browser to refresh upon task completion
    */
   public ImportTask(Map<File, List<ImportItem>> importItems,
                     ProgressIndicator indicator, LibraryBrowser browser) {
      super(title, indicator);
      Logger.getLogger(getClass()).debug("ImportTask.constructor");
      this.importItemsByFile = importItems;
      this.lb = browser;
      indicator.setButtonVisible(true);
      // One step per book plus one, since importItems increments once per item; files holding 3
      // and 2 books give a maximum of 6.
      indicator.setMaximum(calculateTaskLength() + 1);
      indicator.setTitle(title);
      indicator.setText(title);
      Logger.getLogger(getClass())
            .debug("Task progress: " + indicator.getValue());
      Logger.getLogger(getClass())
            .debug("Task length: " + indicator.getMaximum());
   }

   /**
    * Calculates the total number of books being imported
    *
    * @return total number of books being imported
    */
   public int calculateTaskLength() {
      // Sums the item counts of all files; an empty map gives 0.
      int length = 0;
      for (List<ImportItem> importItems : importItemsByFile.values()) {
         length += importItems.size();
      }
      return length;
   }

   /**
    * Does the actual work of the task
    *
    * @see AbstractTask#doTask
    */
   protected Object doTask() {
      Logger.getLogger(getClass()).debug("ImportTask.doTask");
      return doImport();
   }

   /**
    * Imports all the files
    *
    * @return the SEFReader used to import the files
    */
   private Object doImport() {
      Logger.getLogger(getClass()).debug("ImportTask.doImport");
      replaceAll = false;
      skipAll = false;
      cancelled = false;

      // Files are processed in the map's key iteration order.
      for (final File file : importItemsByFile.keySet()) {
         if (cancelled) {
            break;
         }
         currentFile = file;
         List<ImportItem> importItems = importItemsByFile.get(currentFile);
         try {
            // A fresh reader per file; the finally block closes it whether the file imported,
            // failed or was cancelled.
            reader = new SEFReader(currentFile);
            importItems(importItems);
         } catch (ImportException ie) {
            // Only an ImportException caused by a ZipException is reported as a corrupt file; any
            // other ImportException escapes the task whatever rethrowExceptions holds.
            if (ie.getCause() instanceof ZipException) {
               String errorMsg = currentFile.getName() + " \n" +
                                 LocaleBundle
                                       .loadText("sb.task.ImportTask.corruptFile");
               showError(ie, errorMsg);
            } else {
               throw ie;
            }
         } catch (Throwable throwable) {
            // Any other failure ends this file only: it is shown, and the loop goes on to the next
            // file unless rethrowExceptions turns it into a thrown ImportException.
            String errorMsg = currentFile.getName() + " \n" +
                              LocaleBundle
                                    .loadText("sb.task.ImportTask.InvalidFile");
            if (rethrowExceptions) {
               throw new ImportException(errorMsg, throwable);
            } else {
               showError(throwable, errorMsg);
            }
         } finally {
            if (reader != null) {
               reader.close();
            }
         }
      }
      // The last reader, already closed, or null when the map has no files.
      return reader;
   }

   private void importItems(List<ImportItem> importItems)
                                                 throws ImportException {
      for (ImportItem importItem : importItems) {
         // The stop button ends this file's items, but the loop in doImport checks only cancelled
         // before it moves on.
         if (indicator.isStopped()) {
            break;
         }
         // Incremented before any work, so skipped, failed and replaced books all advance the
         // progress bar.
         indicator.increment();
         DaoManager.startTransaction();
         boolean exists =
             DaoManager.getBookDao().existsByBookCode(importItem.identifier);
         DaoManager.commitTransaction();
         if (exists) {
            boolean replace = false;
            // With skipAll set, an existing book is passed over without a prompt; with replaceAll
            // set, the prompt is bypassed and the book is replaced.
            if (skipAll) {
               continue;
            }
            if (!replaceAll) {
               int retval = prompt(importItem, importItem.title);
               // Returning leaves this file's remaining items undone, and cancelled makes doImport
               // break before the next file.
               if (retval == CANCEL) {
                  cancelled = true;
                  return;
               } else if (retval == SKIP) {
                  continue;
               } else if (retval == SKIPALL) {
                  skipAll = true;
                  continue;
               } else {
                  if (retval == REPLACEALL) {
                     replaceAll = true;
                  }
                  if (retval == REPLACE) {
                     replace = true;
                  }
               }
            }
            // Delete and import share one transaction. importBook shows most errors instead of
            // throwing them, so success is judged by whether the code reached importedIds.
            // Otherwise the rollback keeps the old book, and its code leaves deletedIds.
            if (replaceAll || replace) {
               DaoManager.startTransaction();
               deleteBook(importItem);
               importBook(importItem);
               if (importedIds.contains(importItem.identifier)) {
                  DaoManager.commitTransaction();
               } else {
                  DaoManager.rollbackTransaction();
                  deletedIds.remove(importItem.identifier);
               }
            }
         } else {
            // Committed even when importBook only showed an error, because in that case nothing
            // was added.
            DaoManager.startTransaction();
            importBook(importItem);
            DaoManager.commitTransaction();
         }
      }
   }

   /**
    * Deletes the specified book
    *
    * @param importItem book to delete
    */
   protected void deleteBook(ImportItem importItem) {
      // Runs inside the caller's transaction: it drops the code from the active user via removeRob
      // and saves the user, then deletes the book and records its code for finished.
      Logger.getLogger(getClass()).debug("ImportTask.deleteBook " + importItem.file);
      Selnovik selnovik = DaoManager.getBookDao().findByBookCode(importItem.identifier);
      SelnovikUser user = UserManager.getActiveUser();
      user.removeRob(importItem.identifier);
      DaoManager.getUserDao().makePersistent(user);
      BookDeleter.delete(selnovik);
      deletedIds.add(importItem.identifier);
   }

   private void importBook(final ImportItem importItem) throws ImportException {
      Logger.getLogger(getClass()).debug("ImportTask.importBook " + importItem.file);
      Logger.getLogger(getClass()).debug("Progress Dialog visible: " + indicator.isVisible());
      // A one-element argument array, so {0} in the importing message becomes the title.
      String bookTitle[] = new String[] { importItem.title };
      indicator.setText(importMessage.format(bookTitle));

      try {
         reader.importBook(importItem.identifier);
         importedIds.add(importItem.identifier);
      } catch (IncompatibleVersionException e) {
         String errorMsg = LocaleBundle.loadText("sb.task.ImportTask.VersionError") +
                           ": \n" +
                           bookTitle[0];
         showError(e, errorMsg);
      } catch (MissingDataException mde) {
         String errorMsg =
            LocaleBundle.loadText("sb.task.ImportTask.MissingDataError") +
            ": \n" +
            bookTitle[0];
         showError(mde, errorMsg);
      } catch (ImportException importException) {
         if (rethrowExceptions) {
            throw importException;
         } else {
            String errorMsg = currentFile.getName() + "-\n" + bookTitle[0] + "\n" +
                              LocaleBundle
                                    .loadText("sb.task.ImportTask.InvalidFile");
            showError(importException, errorMsg);
         }
      } catch (Throwable throwable) {
         String errorMsg = currentFile.getName() + "-\n" +
                           importItem.title + "\n" +
                           LocaleBundle
                                 .loadText("sb.task.ImportTask.InvalidFile");

         Logger.getRootLogger().error("Error Importing " + importItem.identifier, throwable);
         if (rethrowExceptions) {
            throw new ImportException(errorMsg, throwable);
         } else {
            showError(throwable, errorMsg);
         }
      }
      Logger.getLogger(getClass()).debug("Progress Dialog visible: " + indicator.isVisible());
   }

   /**
    * Gives the user feedback on any error that occurred during import
    *
    * @param importException error that was thrown
    * @param errorMsg        error message to show the user
    */
   private void showError(Throwable importException, String errorMsg) {
      Logger.getLogger(ImportTask.class).debug("Error while importing.  Dialog shown to user.", importException);
      // A modal dialog over the progress dialog, so the task thread waits here until the user
      // dismisses it.
      JOptionPane.showMessageDialog(indicator.getProgressDialog(), errorMsg,
            title,
            JOptionPane.ERROR_MESSAGE);
   }

   /**
    * Option dialog which asks user if they want to replace or skip the current
    * book,
    * or cancel the import
    *
    * @return user's response (Replace/Skip/Cancel)
    */
   private int prompt(ImportItem importItem, String localTitle) {
      String message =
          LocaleBundle.loadText("sb.task.ImportTask.PromptForDelete");

      String formattedMessage = createMessage(importItem, localTitle, message);

      JPanel msgPanel = WidgetManager.getPanel();
      // Two rows: the message label above the apply-to-all checkbox.
      msgPanel.setLayout(new GridLayout(2, 1));
      JLabel label = WidgetManager.getLabel();
      label.setText(formattedMessage);

      msgPanel.add(label);
      JCheckBox checkbox =
          WidgetManager.getCheckBox("sb.task.ImportTask.applyToAll");
      msgPanel.add(checkbox);

      String replaceBtn = LocaleBundle.loadText("btn.Default.Replace");
      String skipBtn = LocaleBundle.loadText("sb.task.ImportTask.skip");
      String cancelBtn = LocaleBundle.loadText("btn.Default.Cancel");
      Object[] options = { replaceBtn, skipBtn, cancelBtn };

      String dialogTitle =
          LocaleBundle.loadText("sb.task.ImportTask.DeleteTitle");
      // The returned index is the position in options: 0 for Replace, 1 for Skip, 2 for Cancel,
      // and Skip is the default. Closing the window returns -1, which reaches the else branch.
      int button =
          JOptionPane.showOptionDialog(indicator.getProgressDialog(), msgPanel, dialogTitle,
                      JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                      null, options, skipBtn);

      if (button == 2) {
         return CANCEL;
      }
      if (button == 1) {
         return checkbox.isSelected() ? SKIPALL : SKIP;
      } else {
         // Replace and -1 both land here, and the checkbox turns the answer into REPLACEALL.
         return checkbox.isSelected() ? REPLACEALL : REPLACE;
      }
   }

   /**
    * Builds the prompt text, shortening the titles so the message fits the
    * screen width
    */
   private static String createMessage(ImportItem importItem,
                                      String localTitle, String message)
       throws HeadlessException {
      Font font = (Font) UIManager.get("OptionPane.font");
      FontMetrics metrics =
          Toolkit.getDefaultToolkit().getFontMetrics(font);

      int messageWidth = metrics.stringWidth(message);
      String titleText = importItem.title;
      String localTitleText = localTitle;
      int titleWidth = metrics.stringWidth(titleText);
      int localWidth = metrics.stringWidth(localTitleText);
      // Trimming starts from the length of the longer title.
      int len = Math.max(titleText.length(), localTitleText.length());

      // Width limit is two thirds of the usable screen width; for example, 1920 pixels give 1280.
      int maxWidth = (int) (GraphicsEnvironment.getLocalGraphicsEnvironment()
                                     .getMaximumWindowBounds().width /
                            1.5);
      // Titles are trimmed only when the message alone is wider than the limit. Then both titles
      // are cut one character at a time until everything fits or len reaches 0. With titles of 40
      // and 25 characters, the second title is cut only once len falls below 25.
      if (messageWidth > maxWidth) {
         while (len > 0 && (messageWidth + titleWidth + localWidth) > maxWidth) {
            len--;
            titleText = titleText.substring(0, Math.min(len, titleText.length()));
            localTitleText = localTitleText.substring(0, Math.min(len, localTitleText.length()));
            titleWidth = metrics.stringWidth(titleText);
            localWidth = metrics.stringWidth(localTitleText);
         }
      }
      // The ellipsis is appended whether or not a title was cut. prompt passes importItem.title as
      // localTitle, so {0} and {1} receive the same text.
      Object[] formatArgs = {titleText + "...", localTitleText + "..."};
      return MessageFormat.format(message, formatArgs);
   }

   public static boolean isRethrowExceptions() {
      return rethrowExceptions;
   }

   /**
    * Static, so it changes the behaviour of every ImportTask, including ones already created.
    */
   public static void setRethrowExceptions(boolean rethrowExceptions) {
      ImportTask.rethrowExceptions = rethrowExceptions;
   }

   /** Refreshes library browser upon task completion */
   @Override
   protected void finished() {
      Logger.getLogger(getClass()).debug("ImportTask.finished()");
      Logger.getLogger(getClass()).debug("Progress Dialog visible: " + indicator.isVisible());
      // The base class finishes first, and the browser updates are then queued on the event
      // thread.
      super.finished();
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            ResultPane rp = lb.getResultPane();
            Logger.getLogger(ImportTask.class).debug("Removing deleted books from LB");
            // Deleted rows are removed, announced and refreshed before the imported ones are
            // added, so a replaced book's old row is gone before its new row appears.
            for (String deletedId : deletedIds) {
               rp.getResultPaneModel().removeRecord(deletedId);
            }
            lb.fireBooksDeleted(deletedIds);
            lb.refresh(false);
            Logger.getLogger(ImportTask.class).debug("Adding imported books to LB");
            for (String importedId : importedIds) {
               // Each addRecord call runs in its own transaction.
               DaoManager.startTransaction();
               rp.getResultPaneModel().addRecord(importedId);
               DaoManager.commitTransaction();
            }
            // The newly imported books are selected before listeners hear of the import.
            lb.getResultPane().selectBooks(importedIds);
            lb.fireBooksImported(importedIds);
         }
      });
   }
}
