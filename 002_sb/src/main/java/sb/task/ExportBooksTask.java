package sb.task;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import sb.dao.DaoManager;
import sb.exim.ExportException;
import sb.exim.SEFWriter;
import sb.exim.ValidationException;
import sb.model.Selnovik;
import sb.util.ProgressIndicator;
import sb.util.bundle.LocaleBundle;

/**
 * Exports books to one SEF file with {@link SEFWriter}, then reads the file
 * back against its DTD ({@link SEFWriter#validate()}). The content of books
 * the user does not own is encrypted by the writer. A file that cannot be
 * written completely or does not validate is removed and the user is told.
 */
public class ExportBooksTask extends AbstractTask {

    /** The SEF file to write */
    protected final File file;

    /** The books to export */
    protected List<Selnovik> shellbooks;

    /** Books whose edits are not saved yet: exported with their current data */
    protected final Set<Selnovik> unsavedBooks = new HashSet<Selnovik>();

    /** Codes of the books written to the file */
    protected final List<String> exportedBookCodes = new LinkedList<String>();

    /**
     * @param file         the SEF file to write
     * @param shellbooks   the books to export
     * @param indicator    progress indicator, or null (errors are then thrown)
     * @param unsavedBooks books among them whose edits are not saved yet
     */
    public ExportBooksTask(File file, Collection<Selnovik> shellbooks, ProgressIndicator indicator,
                           Collection<Selnovik> unsavedBooks) {
        this(file, indicator, shellbooks.size());
        this.shellbooks = new LinkedList<Selnovik>(shellbooks);
        if (unsavedBooks != null) {
            this.unsavedBooks.addAll(unsavedBooks);
        }
    }

    /**
     * For subclasses that find their books themselves.
     */
    protected ExportBooksTask(File file, ProgressIndicator indicator, int bookCount) {
        super(LocaleBundle.loadText("sb.task.ExportBooksTask.Title"), indicator);
        this.file = file;
        this.shellbooks = new LinkedList<Selnovik>();
        if (indicator != null) {
            indicator.setTitle(title);
            indicator.setText(title);
            indicator.setValue(0);
            indicator.setMaximum(bookCount * SEFWriter.getTaskLength() + 1);
            indicator.setButtonVisible(true);
        }
    }

    protected Object doTask() {
        SEFWriter writer = null;
        boolean written = false;
        try {
            writer = new SEFWriter(file.getAbsolutePath());
            if (indicator != null) {
                writer.setIndicator(indicator);
            }
            writeBooks(writer);
            writer.close();
            written = !isStopped();
            if (written) {
                validate(writer);
                return file;
            }
        } catch (ValidationException e) {
            written = false;
            fail(e, LocaleBundle.loadText("sb.task.LoadAndExportBooksTask.invalidFileName")
                    + "\n" + file.getName());
        } catch (IOException e) {
            fail(e, exportError());
        } catch (RuntimeException e) {
            fail(e, exportError());
        } finally {
            if (!written) {
                close(writer);
                file.delete();
            }
        }
        return null;
    }

    /**
     * Writes the books to the SEF file.
     */
    protected void writeBooks(SEFWriter writer) throws IOException {
        for (Selnovik selnovik : shellbooks) {
            if (isStopped()) {
                return;
            }
            boolean started = DaoManager.startTransaction();
            try {
                writer.addBook(selnovik, !unsavedBooks.contains(selnovik), null);
                exportedBookCodes.add(selnovik.getBookCode());
            } finally {
                DaoManager.commitTransaction(started);
            }
        }
    }

    /**
     * Reads the written file back with validation. The reader takes each
     * book's access level from the database, so the file is validated only
     * when every exported book is stored there.
     */
    private void validate(SEFWriter written) {
        boolean started = DaoManager.startTransaction();
        try {
            for (String bookCode : exportedBookCodes) {
                if (!DaoManager.getBookMetadataDao().existsByBookCode(bookCode)) {
                    Logger.getLogger(ExportBooksTask.class).info(
                            "Not validating " + file + ": book " + bookCode + " is not saved");
                    return;
                }
            }
            written.validate();
        } finally {
            DaoManager.commitTransaction(started);
        }
    }

    protected boolean isStopped() {
        return indicator != null && indicator.isStopped();
    }

    private String exportError() {
        return MessageFormat.format(LocaleBundle.loadText("sb.task.ExportBooksTask.error"), file.getName());
    }

    /**
     * Closes a writer that may be open still, after a failure.
     */
    private void close(SEFWriter writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (RuntimeException closing) {
                Logger.getLogger(ExportBooksTask.class).debug("Closing " + file, closing);
            }
        }
    }

    private void fail(Exception e, String message) {
        Logger.getLogger(ExportBooksTask.class).error(message, e);
        if (indicator == null) {
            if (e instanceof ExportException) {
                throw (ExportException) e;
            }
            throw new ExportException(message, e);
        }
        JOptionPane.showMessageDialog(indicator.getProgressDialog(), message, title,
                JOptionPane.ERROR_MESSAGE);
    }
}
