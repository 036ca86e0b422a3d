/*
 * Closes the active book by handing the whole job to the editor; the action itself supplies only
 * its key and icon.
 */
package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.ui.editor.Editor;

/**
 * Closes the active book, asking first whether to save its changes.
 */
public class CloseBookAction extends SBAction {

    private final Editor editor;

    public CloseBookAction(Editor editor) {
        this.editor = editor;
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.CloseBookAction";
    }

    @Override
    public String getIconKey() {
        return "document-close";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // No checks are made here; the no-book case and any prompt are up to closeActiveBook.
        editor.closeActiveBook();
    }
}
