package sb.ui.exim;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import sb.dao.DaoManager;
import sb.exim.ImportException;
import sb.exim.MetadataReader;
import sb.exim.SefIndex;
import sb.task.AbstractTask;
import sb.util.ProgressIndicator;
import sb.util.SBFileView;
import sb.util.bundle.LocaleBundle;

/**
 * Reads the metadata of the books in SEF files, so that the user can choose
 * which to import. Folders are expanded into the SEF files they hold. A file
 * that cannot be read is reported to the user (or, when exceptions are
 * rethrown, stops the task) and its books are left out.
 */
public class LoadMetadataTask extends AbstractTask {

    private static boolean rethrowExceptions;

    private final JDialog parent;

    private final List<File> files;

    private final List<ImportItem> importItems = new LinkedList<ImportItem>();

    /**
     * @param indicator progress indicator, or null
     * @param parent    parent of error messages
     * @param files     SEF files and folders holding SEF files
     */
    public LoadMetadataTask(ProgressIndicator indicator, JDialog parent, List<File> files) {
        super(LocaleBundle.loadText("sb.ui.exim.LoadMetadataTask.Title"), indicator);
        this.parent = parent;
        this.files = files;
    }

    protected Object doTask() {
        List<File> sefFiles = expand(files);
        if (indicator != null) {
            indicator.setTitle(title);
            indicator.setText(title);
            indicator.setValue(0);
            indicator.setMaximum(sefFiles.size());
        }
        importItems.clear();
        for (File file : sefFiles) {
            if (indicator != null) {
                if (indicator.isStopped()) {
                    break;
                }
                indicator.setText(file.getName());
                indicator.increment();
            }
            try {
                importItems.addAll(readImportItems(file));
            } catch (Throwable t) {
                handleError(file, t);
            }
        }
        return importItems;
    }

    /**
     * @return the books found in the files
     */
    public List<ImportItem> getImportItems() {
        return importItems;
    }

    public static void setRethrowExceptions(boolean rethrowExceptions) {
        LoadMetadataTask.rethrowExceptions = rethrowExceptions;
    }

    /**
     * Replaces each folder by the SEF files in it.
     */
    static List<File> expand(List<File> files) {
        List<File> result = new LinkedList<File>();
        for (File file : files) {
            if (file.isDirectory()) {
                File[] sefFiles = file.listFiles(new FileFilter() {
                    public boolean accept(File f) {
                        return f.isFile() && SBFileView.SEF.equals(SBFileView.getExtension(f));
                    }
                });
                if (sefFiles != null) {
                    Arrays.sort(sefFiles);
                    result.addAll(Arrays.asList(sefFiles));
                }
            } else {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * Reads the import item of every book in one file, without changing the
     * database.
     */
    private static List<ImportItem> readImportItems(File file) {
        MetadataReader reader = new MetadataReader(file);
        SefIndex sefIndex = null;
        List<ImportItem> result = new LinkedList<ImportItem>();
        try {
            sefIndex = new SefIndex(file);
            if (sefIndex.getBookCodes().isEmpty()) {
                throw new ImportException("No books in " + file);
            }
            DaoManager.getBookDao().setReadOnly(true);
            DaoManager.startTransaction();
            try {
                for (String bookCode : sefIndex.getBookCodes()) {
                    ImportItem importItem = reader.getImportItem(bookCode);
                    if (importItem == null) {
                        throw new ImportException("Could not find metadata for book: " + bookCode);
                    }
                    result.add(importItem);
                }
                DaoManager.commitTransaction();
            } catch (RuntimeException e) {
                DaoManager.rollbackTransaction();
                throw e;
            } finally {
                DaoManager.getBookDao().setReadOnly(false);
            }
        } finally {
            if (sefIndex != null) {
                sefIndex.close();
            }
            reader.close();
        }
        return result;
    }

    private void handleError(File file, Throwable t) {
        String errorMsg = file.getName() + " \n" + LocaleBundle.loadText(
                isCorrupt(t) ? "sb.task.ImportTask.corruptFile" : "sb.task.ImportTask.InvalidFile");
        Logger.getLogger(LoadMetadataTask.class).debug("Could not read " + file, t);
        if (rethrowExceptions) {
            throw new ImportException(errorMsg, t);
        }
        JOptionPane.showMessageDialog(parent, errorMsg,
                LocaleBundle.loadText("sb.task.ImportTask.Title"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * @return whether the file is not a readable ZIP archive
     */
    private static boolean isCorrupt(Throwable t) {
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            if (cause instanceof ZipException) {
                return true;
            }
        }
        return false;
    }
}
