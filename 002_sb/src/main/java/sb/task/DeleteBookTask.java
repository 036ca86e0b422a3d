package sb.task;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import sb.biz.BookDeleter;
import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.util.ExceptionHandler;
import sb.util.ProgressIndicator;
import sb.util.bundle.LocaleBundle;

/**
 * Deletes books from the library, each in its own transaction: the book is
 * removed from the active user's recently opened books and deleted with
 * {@link BookDeleter}, which keeps the metadata of a deleted book while
 * derived books still descend from it.
 */
public class DeleteBookTask extends AbstractTask {

    /** Codes of the books to delete */
    protected final List<String> bookCodes;

    /** Codes of the books that were deleted */
    protected final List<String> deletedBookCodes = new LinkedList<String>();

    /**
     * @param bookCodes codes of the books to delete
     * @param indicator progress indicator, or null
     */
    public DeleteBookTask(Collection<String> bookCodes, ProgressIndicator indicator) {
        super(LocaleBundle.loadText("sb.task.DeleteBookTask.Title"), indicator);
        this.bookCodes = new LinkedList<String>(bookCodes);
        if (indicator != null) {
            indicator.setTitle(title);
            indicator.setText(title);
            indicator.setValue(0);
            indicator.setMaximum(this.bookCodes.size() * BookDeleter.calculateLength());
            indicator.setButtonVisible(true);
        }
    }

    protected Object doTask() {
        if (indicator != null) {
            BookDeleter.addListener(indicator);
        }
        try {
            for (String bookCode : bookCodes) {
                if (indicator != null && indicator.isStopped()) {
                    break;
                }
                deleteBook(bookCode);
            }
        } finally {
            if (indicator != null) {
                BookDeleter.removeListener(indicator);
            }
        }
        return deletedBookCodes;
    }

    private void deleteBook(String bookCode) {
        DaoManager.startTransaction();
        try {
            Selnovik selnovik = DaoManager.getBookDao().findByBookCode(bookCode);
            if (selnovik == null) {
                DaoManager.commitTransaction();
                return;
            }
            SelnovikUser user = UserManager.getActiveUser();
            if (user != null) {
                user.removeRob(bookCode);
                DaoManager.getUserDao().makePersistent(user);
            }
            BookDeleter.delete(selnovik);
            DaoManager.commitTransaction();
            deletedBookCodes.add(bookCode);
        } catch (RuntimeException e) {
            Logger.getLogger(DeleteBookTask.class).error("Could not delete book " + bookCode, e);
            ExceptionHandler.handle("Deleting book " + bookCode, e);
        }
    }
}
