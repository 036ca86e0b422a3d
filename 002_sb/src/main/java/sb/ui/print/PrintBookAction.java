/*
 * Shows the print dialog for the editor's active book and does nothing when no book is active.
 */
package sb.ui.print;

import java.awt.event.ActionEvent;

import sb.model.Selnovik;
import sb.ui.action.SBAction;
import sb.ui.editor.Editor;

/**
 * Prints the active book of the editor through the {@link PrintDialog}.
 */
public class PrintBookAction extends SBAction {

    /**
     * Supplies the active book on each action and is passed to the dialog it creates.
     */
    private final Editor editor;

    private PrintDialog printDialog;

    public PrintBookAction(Editor editor) {
        this.editor = editor;
    }

    @Override
    public String getActionKey() {
        return "sb.ui.print.PrintBookAction";
    }

    @Override
    public String getIconKey() {
        return "document-print";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Selnovik book = editor.getActiveBook();
        if (book == null) {
            return;
        }
        // The dialog is built once and reused; its printer list is read only at that first build,
        // and each later call only points it at the current book.
        if (printDialog == null) {
            printDialog = new PrintDialog(null, editor, book);
            printDialog.refreshPrinters();
        }
        printDialog.setBook(book);
        printDialog.setVisible(true);
    }
}
