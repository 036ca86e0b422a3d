package sb.ui.exim;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import sb.biz.Permissions;
import sb.dao.DaoManager;
import sb.model.BookMetadata;
import sb.model.Selnovik;
import sb.task.LoadAndExportBooksTask;
import sb.ui.lb.LibraryBrowser;
import sb.util.ProgressIndicator;
import sb.util.SBFileView;
import sb.util.bundle.LocaleBundle;

/**
 * The user side of exporting books: proposes a file name, lets the user
 * choose the SEF file and starts the export.
 */
public class ExportFileUI {

    private static final String ILLEGAL_FILE_NAME_CHARS = "[\\\\/:*?\"<>|\\p{Cntrl}]";

    private ExportFileUI() {
    }

    /**
     * Asks for a SEF file and exports the given books of the library to it in
     * the background. Nothing happens for users not allowed to export.
     *
     * @param lb        library browser, parent of the dialogs
     * @param bookCodes codes of the books to export
     * @param indicator progress indicator of the export
     */
    public static void export(LibraryBrowser lb, Collection<String> bookCodes, ProgressIndicator indicator) {
        if (bookCodes == null || bookCodes.isEmpty()) {
            return;
        }
        if (!Permissions.isExportAllowed()) {
            Logger.getLogger(ExportFileUI.class).info("Export is not allowed for this registration");
            return;
        }
        List<String> titles = new LinkedList<String>();
        boolean started = DaoManager.startTransaction();
        try {
            for (String bookCode : bookCodes) {
                BookMetadata bm = DaoManager.getBookMetadataDao().findByBookCode(bookCode);
                if (bm != null) {
                    titles.add(bm.getTitle());
                }
            }
        } finally {
            DaoManager.commitTransaction(started);
        }
        File file = displayFileChooser(getDefaultFileTitle(titles), lb);
        if (file != null) {
            new LoadAndExportBooksTask(file, bookCodes, indicator).start();
        }
    }

    /**
     * @return a file name (without extension) for an export of the books:
     *         the title of the first book, without the characters file names
     *         cannot hold
     */
    public static String getDefaultFileTitleFromBooks(Collection<Selnovik> books) {
        List<String> titles = new LinkedList<String>();
        for (Selnovik book : books) {
            titles.add(book.getTitle());
        }
        return getDefaultFileTitle(titles);
    }

    private static String getDefaultFileTitle(List<String> titles) {
        String title = titles.isEmpty() || titles.get(0) == null ? "" : titles.get(0);
        title = title.replaceAll(ILLEGAL_FILE_NAME_CHARS, "_").trim();
        if (title.length() == 0) {
            title = LocaleBundle.loadText("sb.ui.exim.ExportFileUI.defaultFileTitle");
        }
        return title;
    }

    /**
     * Lets the user choose the SEF file to export to; asks before replacing an
     * existing file.
     *
     * @return the chosen file, with the .sef extension, or null if the user
     *         cancelled
     */
    public static File displayFileChooser(String defaultFileTitle, Component parent) {
        EximFileChooser chooser = new EximFileChooser(JFileChooser.FILES_ONLY);
        chooser.setText("sb.ui.exim.ExportFileUI.Title");
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(),
                defaultFileTitle + "." + SBFileView.SEF));
        while (chooser.showDialog(parent, LocaleBundle.loadText("mit.Default.Export"))
                == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            if (!SBFileView.SEF.equals(SBFileView.getExtension(file))) {
                file = new File(file.getParentFile(), file.getName() + "." + SBFileView.SEF);
            }
            if (!file.exists()) {
                return file;
            }
            String message = MessageFormat.format(
                    LocaleBundle.loadText("sb.ui.exim.ExportFileUI.confirmReplace"), file.getName());
            int answer = JOptionPane.showConfirmDialog(parent, message,
                    LocaleBundle.loadText("sb.ui.exim.ExportFileUI.Title"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (answer == JOptionPane.YES_OPTION) {
                return file;
            }
        }
        return null;
    }
}
