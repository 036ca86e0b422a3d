/*
 * Opens the editor's find and replace dialog, and does nothing when no book is active.
 */
package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.ui.editor.Editor;

/**
 * Opens the find and replace dialog for the active book.
 */
public class FindReplaceAction extends SBAction {

    private final Editor editor;

    public FindReplaceAction(Editor editor) {
        this.editor = editor;
        // The action is enabled from construction; the no-book case is handled in actionPerformed
        // by returning early.
        setEnabled(true);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.FindReplaceAction";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (editor.getActiveBook() == null) {
            return;
        }
        editor.getEditorDialogManager().getFindReplaceDialog().open();
    }
}
