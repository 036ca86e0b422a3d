package sb.ui.lb;

import java.util.Collection;

import javax.swing.SwingUtilities;

import sb.task.DeleteBookTask;
import sb.util.ProgressIndicator;

/**
 * Task to delete books from the LB
 *
 */
public class LbDeleteBookTask extends DeleteBookTask {
   private final LibraryBrowser browser;

   /**
    * Constructor
    * @param browser library browser reference
    * @param records list of records to delete
    * @param progressIndicator progress indicator
    */
   public LbDeleteBookTask(LibraryBrowser browser,
                           Collection<String> records,
                           ProgressIndicator progressIndicator) {
      super(records, progressIndicator);
      this.browser = browser;
   }

   /**
    * Refreshes library browser
    */
   protected void finished() {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            for (final String bookCode : deletedBookCodes) {
               browser.getResultPane().getResultPaneModel().removeRecord(bookCode);
            }
            browser.fireBooksDeleted(deletedBookCodes);
            browser.getHistory().clear();
            browser.refresh(false);
         }
      });
   }
}
