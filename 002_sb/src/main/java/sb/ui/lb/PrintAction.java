/*
 * Prints the book selected in the result pane. It loads the fully initialized book inside a
 * transaction and shows a single PrintDialog, created on first use and reused after that.
 */
package sb.ui.lb;

import java.awt.event.ActionEvent;

import sb.dao.DaoManager;
import sb.model.Selnovik;
import sb.ui.action.SBAction;
import sb.ui.editor.Editor;
import sb.ui.print.PrintDialog;

class PrintAction extends SBAction {

    private final Editor editor;

    private final LibraryBrowser libraryBrowser;

    /**
     * Created lazily on the first print and then reused for later prints.
     */
    private PrintDialog printDialog;

    PrintAction(Editor editor, LibraryBrowser libraryBrowser) {
        this.libraryBrowser = libraryBrowser;
        this.editor = editor;
    }

    public void actionPerformed(ActionEvent e) {
        String bookCode = libraryBrowser.getResultPane().getSelectedBookCode();
        boolean trxStarted = DaoManager.startTransaction();
        Selnovik selnovik = DaoManager.getBookDao().findByBookCodeInitialized(bookCode);
        DaoManager.commitTransaction(trxStarted);
        // Printers are refreshed only when the dialog is first created; later prints just set the
        // new book.
        if (printDialog == null) {
            printDialog = new PrintDialog(libraryBrowser, editor, selnovik);
            printDialog.refreshPrinters();
        }
        printDialog.setBook(selnovik);
        printDialog.setVisible(true);
    }

    @Override
    public String getActionKey() {
        return "action.PrintAction";
    }

    public String getIconKey() {
        return "btn.Default.Print";
    }
}
