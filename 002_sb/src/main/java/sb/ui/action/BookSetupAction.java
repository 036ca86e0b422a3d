/*
 * Opens the editor's book setup dialog, loaded with the active book, but only when a book is open
 * and the editor allows it to be changed.
 */
package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.model.Selnovik;
import sb.ui.editor.BookSetupDialog;
import sb.ui.editor.Editor;

/**
 * Opens the page setup of the active book.
 */
public class BookSetupAction extends SBAction {

    private final Editor editor;

    public BookSetupAction(Editor editor) {
        this.editor = editor;
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.BookSetupAction";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Selnovik book = editor.getActiveBook();
        // A missing or unchangeable book is ignored silently, with no message.
        if (book == null || !editor.isEditable(book)) {
            return;
        }
        BookSetupDialog dialog = editor.getEditorDialogManager().getBookSetupDialog();
        // The dialog is loaded with this book before it is made visible.
        dialog.initDialog(book);
        dialog.setVisible(true);
    }
}
