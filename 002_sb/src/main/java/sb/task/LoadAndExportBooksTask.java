package sb.task;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import sb.dao.DaoManager;
import sb.exim.SEFWriter;
import sb.model.Selnovik;
import sb.util.ProgressIndicator;

/**
 * Exports books of the library, given by book code, to one SEF file. Each
 * book is loaded and written in its own transaction.
 */
public class LoadAndExportBooksTask extends ExportBooksTask {

    private final List<String> bookCodes;

    /**
     * @param file      the SEF file to write
     * @param bookCodes codes of the books to export
     * @param indicator progress indicator, or null
     */
    public LoadAndExportBooksTask(File file, Collection<String> bookCodes, ProgressIndicator indicator) {
        super(file, indicator, bookCodes.size());
        this.bookCodes = new LinkedList<String>(bookCodes);
    }

    @Override
    protected void writeBooks(SEFWriter writer) throws IOException {
        for (String bookCode : bookCodes) {
            if (isStopped()) {
                return;
            }
            boolean started = DaoManager.startTransaction();
            try {
                Selnovik selnovik = DaoManager.getBookDao().findByBookCodeInitialized(bookCode);
                writer.addBook(selnovik, true, null);
                exportedBookCodes.add(bookCode);
            } finally {
                DaoManager.commitTransaction(started);
            }
        }
    }
}
