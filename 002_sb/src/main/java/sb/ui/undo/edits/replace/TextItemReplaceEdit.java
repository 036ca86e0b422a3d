/*
 * Records a change to a text item's description as a Swing undoable edit. Undo writes back the
 * captured old text and redo the new one, and each then refreshes the pane that lists the item.
 */
package sb.ui.undo.edits.replace;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import sb.model.Keyword;
import sb.model.TextItem;
import sb.ui.editor.Editor;

/**
 * The description of a keyword or weblink replaced. Made before the item
 * gets its new description, it keeps the old one.
 */
public class TextItemReplaceEdit extends AbstractUndoableEdit {

    private final Editor editor;

    private final TextItem textItem;

    private final String oldDescription;

    private final String newDescription;

    public TextItemReplaceEdit(Editor editor, TextItem textItem, String newDescription) {
        this.editor = editor;
        this.textItem = textItem;
        // This is read here, so the item must still hold its previous description when the edit is
        // built. The constructor never applies the new one itself.
        this.oldDescription = textItem.getDescription();
        this.newDescription = newDescription;
    }

    @Override
    public void undo() throws CannotUndoException {
        // super.undo() throws unless the edit can be undone, so the description changes only after
        // that check.
        super.undo();
        setDescription(oldDescription);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        setDescription(newDescription);
    }

    private void setDescription(String description) {
        textItem.setDescription(description);
        // Any item that is not a Keyword is treated as a weblink.
        if (textItem instanceof Keyword) {
            editor.getEditorTabPane().getKeywordPane().showKeywords();
        } else {
            editor.getEditorTabPane().getWeblinkPane().showWeblinks();
        }
    }
}
