package sb.ui.lb;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import sb.task.AbstractTask;
import sb.ui.exim.ImportItem;
import sb.ui.exim.LoadMetadataTask;
import sb.ui.exim.SelectBooksDialog;
import sb.util.ProgressIndicator;

/**
 * Task that loads metadata into LB import dialog and then spawns ImportTask once users
 * selects books to import
 */
public class LBImportTask extends AbstractTask {

   private static boolean rethrowExceptions;
   /** Library browser */
   protected final LibraryBrowser lb;
   /** Books found in the files, later narrowed to the user's selection */
   protected List<ImportItem> importItems;
   /** List of files to parse for metadata */
   protected final List<File> files;

   /**
    * Constructor
    *
    * @param lb               library browser (parent component for dialogs shown
    *                         by
    *                         task)
    * @param files            list of files to import
    * @param progressIndicator progress indicator
    */
   public LBImportTask(LibraryBrowser lb, List<File> files,
                       ProgressIndicator progressIndicator) {
      super("Loading Metadata", progressIndicator);
      this.files = files;
      this.lb = lb;
      Logger.getLogger(getClass()).debug("Instantiating LBImportTask");
   }

   /**
    * Loads metadata for the files
    *
    * @return the list of files with metadata
    */
   protected Object doTask() {
      Logger.getLogger(getClass()).debug("LBImportTask.doTask");
      LoadMetadataTask metadataTask =
          new LoadMetadataTask(indicator, indicator.getProgressDialog(), files);
      metadataTask.run();
      importItems = metadataTask.getImportItems();
      return importItems;
   }

   /** Shows the metadata dialog and then imports the selected books */
   @Override
   protected void finished() {
      Logger.getLogger(getClass()).debug("LBImportTask.finished");
      if (importItems.isEmpty()) {
         return;
      }

      showMetadataDialog();
      startImportTask();
   }

   /** Spawns dialog to show the metadata of the files to the user */
   public void showMetadataDialog() {
      Logger.getLogger(getClass()).debug("LBImportTask.showMetadataDialog");
      SelectBooksDialog dlg = new SelectBooksDialog(lb, importItems);
      importItems.clear();
      if (dlg.getChoice() == 0) {
         importItems.addAll(dlg.getBookSelections());
      }
   }

   /**
    * Creates and starts the import task needed to perform the actual
    * importing of books
    */
   private void startImportTask() {
      Logger.getLogger(getClass()).debug("LBImportTask.startImportTask importItems.size = " + importItems.size());
      if (importItems.isEmpty()) {
         return;
      }

      Map<File, List<ImportItem>> importItemsByFile = new HashMap<>();
      for (ImportItem importItem : importItems) {
         if (importItemsByFile.get(importItem.file) == null) {
            importItemsByFile.put(importItem.file, new LinkedList<>());
         }
         importItemsByFile.get(importItem.file).add(importItem);
      }
      ImportTask importTask = new ImportTask(importItemsByFile, indicator, lb);
      importTask.run();
   }

   public boolean isRethrowExceptions() {
      return rethrowExceptions;
   }

   public static void setRethrowExceptions(boolean rethrowExceptions) {
      LBImportTask.rethrowExceptions = rethrowExceptions;
      LoadMetadataTask.setRethrowExceptions(rethrowExceptions);
   }
}
