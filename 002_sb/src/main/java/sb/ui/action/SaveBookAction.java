/*
 * An action that, when performed, asks the editor to save whichever book is active at that moment,
 * under its own action key and icon name.
 */
package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.ui.editor.Editor;

/**
 * Saves the active book.
 */
public class SaveBookAction extends SBAction {

    private final Editor editor;

    public SaveBookAction(Editor editor) {
        this.editor = editor;
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.SaveBookAction";
    }

    @Override
    public String getIconKey() {
        return "document-save";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The editor picks the book at each call.
        editor.saveActiveBook();
    }
}
