package sb.ui.action;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.UIManager;

import sb.ui.editor.Editor;
import sb.ui.undo.BookUndoManager;
import sb.ui.undo.TextEditsManager;
import sb.util.SelnovikConstants;
import sb.util.bundle.LocaleBundle;

/**
 * Undoes the last edit of the active book. The menu item names the edit
 * ("Undo Delete Page").
 */
public class UndoAction extends SBAction {

    protected final Editor editor;

    public UndoAction(Editor editor) {
        this.editor = editor;
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.UndoAction";
    }

    @Override
    public String getIconKey() {
        return "edit-undo";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.getEditorUndoManager().undo();
    }

    /**
     * Enables the action if the book may be changed and the manager has an
     * edit for it, and names that edit.
     *
     * @param manager the active book's undo manager, null if no book is open
     */
    public void refresh(BookUndoManager manager, boolean editable) {
        boolean enabled = editable && isPossible(manager);
        setEnabled(enabled);
        putValue(Action.NAME, enabled ? getPresentationName(manager) : LocaleBundle.getText(getActionKey()));
    }

    /**
     * @return true if there is an edit to undo, or typing not yet recorded as one
     */
    protected boolean isPossible(BookUndoManager manager) {
        return manager.canUndo() || editor.getTextEditsManager().hasChanges();
    }

    protected String getPresentationName(BookUndoManager manager) {
        TextEditsManager textEdits = editor.getTextEditsManager();
        if (textEdits.hasChanges()) {
            return UIManager.getString(SelnovikConstants.UNDO_TEXT) + " " + textEdits.getChangesName();
        }
        return manager.getUndoPresentationName();
    }
}
