/*
 * Opens the editor's metadata dialog on the active book's metadata at its general section,
 * read-only when the editor does not allow the book to be changed. The editor's UI state is
 * reconfigured after the dialog returns a result of 0.
 */
package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.model.Selnovik;
import sb.ui.editor.Editor;
import sb.ui.metadata.MetadataDialog;

/**
 * Shows the properties of the active book, for the user to edit if the book may be changed.
 */
public class BookPropertiesAction extends SBAction {

    private final Editor editor;

    public BookPropertiesAction(Editor editor) {
        this.editor = editor;
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.BookPropertiesAction";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Selnovik book = editor.getActiveBook();
        // Without an active book there is no metadata to show, so the action does nothing.
        if (book == null) {
            return;
        }
        MetadataDialog dialog = editor.getEditorDialogManager().getMetadataDialog();
        // The third argument is a read-only flag, hence the negated isEditable.
        dialog.initDialog(editor, book.getBookMetadata(), !editor.isEditable(book), MetadataDialog.GENERAL);
        dialog.setVisible(true);
        // Only a modal result of 0 triggers configureUIState; any other result leaves the UI state
        // unchanged.
        if (dialog.getModalResult() == 0) {
            editor.getEditorStateManager().configureUIState();
        }
    }
}
