/*
 * Opens the books selected in the result pane. It stops result loading, removes the books the
 * active user may not preview, and shows an error if any were removed. It passes the remaining
 * codes to LibraryBrowser.setSelectedBookCodes and hides the dialog.
 */
package sb.ui.lb;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.JOptionPane;

import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.model.BookMetadata;
import sb.model.Level;
import sb.model.SelnovikUser;
import sb.ui.action.SBAction;
import sb.util.bundle.LocaleBundle;

class OpenBookAction extends SBAction {

    private final LibraryBrowser lb;

    OpenBookAction(LibraryBrowser lb) {
        this.lb = lb;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        lb.getResultPane().getResultPaneModel().stopLoading();
        Collection<String> bookCodes = lb.getResultPane().getSelectedBookCodes();
        // Comparing the size before and after filtering shows whether any book was dropped; for
        // example, three selected books where one lacks preview rights give 3 versus 2, and the
        // error dialog appears.
        int oldSize = bookCodes.size();
        filter(bookCodes);
        if (oldSize != bookCodes.size()) {
            JOptionPane.showMessageDialog(lb, LocaleBundle.loadText("sb.ui.lb.OpenBookAction.cantOpenErr"),
                    LocaleBundle.loadText("sb.ui.lb.OpenBookAction.cantOpenErrTitle"), JOptionPane.ERROR_MESSAGE);
        }
        // If every book was filtered out, the dialog stays open and nothing is opened.
        if (!bookCodes.isEmpty()) {
            lb.getResultPane().close();
            lb.setSelectedBookCodes(bookCodes);
            lb.setVisible(false);
        }
    }

    /**
     * Remove books that cannot be opened for preview.
     */
    protected void filter(Collection<String> bookCodes) {
        // Iterates over an array snapshot because the loop removes entries from bookCodes.
        Object[] arr = bookCodes.toArray();
        boolean startedTrx = DaoManager.startTransaction();
        for (Object obj : arr) {
            String id = obj.toString();
            if (!canOpen(id, UserManager.getActiveUser())) {
                bookCodes.remove(id);
            }
        }
        DaoManager.commitTransaction(startedTrx);
    }

    /**
     * A book can be opened when its metadata, checked with the user's best key level for that
     * book, allows Level.BOOK_PREVIEW.
     */
    private static boolean canOpen(String bookCode, SelnovikUser user) {
        BookMetadata bm = DaoManager.getBookMetadataDao().findByBookCode(bookCode);
        Level bestKeyLevel = DaoManager.getKeyDao().findBestBookKeyLevel(user, bm);
        return bm.keyAllows(user, bestKeyLevel, Level.BOOK_PREVIEW);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.LibraryBrowser.OpenBookAction";
    }
}
