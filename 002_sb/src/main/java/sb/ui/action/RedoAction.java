/*
 * Redoes through the editor's undo manager, reusing UndoAction's handling with the redo state and
 * name.
 */
package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.ui.editor.Editor;
import sb.ui.undo.BookUndoManager;

/**
 * Redoes the last edit of the active book that was undone.
 */
public class RedoAction extends UndoAction {

    public RedoAction(Editor editor) {
        super(editor);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.RedoAction";
    }

    @Override
    public String getIconKey() {
        return "edit-redo";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        editor.getEditorUndoManager().redo();
    }

    @Override
    protected boolean isPossible(BookUndoManager manager) {
        // Redo is offered only if something can be redone and no typed text edits are still
        // waiting to be accepted.
        return manager.canRedo() && !editor.getTextEditsManager().hasChanges();
    }

    @Override
    protected String getPresentationName(BookUndoManager manager) {
        return manager.getRedoPresentationName();
    }
}
