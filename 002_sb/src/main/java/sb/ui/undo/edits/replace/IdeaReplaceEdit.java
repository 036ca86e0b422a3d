/*
 * Records a change of an idea's heading; the old heading is read from the idea when the edit is
 * built, so it must be made before the new heading is set, and undo and redo put back the old or
 * the new one.
 */
package sb.ui.undo.edits.replace;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import sb.editor.comp.IdeaComponent;
import sb.editor.comp.PageItemComponent;
import sb.model.Idea;
import sb.ui.editor.Editor;

/**
 * The heading of an idea replaced. Made before the idea gets its new
 * heading, it keeps the old one.
 */
public class IdeaReplaceEdit extends AbstractUndoableEdit {

    private final Editor editor;

    private final Idea idea;

    private final String oldName;

    private final String newName;

    public IdeaReplaceEdit(Editor editor, Idea idea, String newName) {
        this.editor = editor;
        this.idea = idea;
        this.oldName = idea.getName();
        this.newName = newName;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        setName(oldName);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        setName(newName);
    }

    private void setName(String name) {
        // A rendered idea gets the heading through its component, which is then repainted; an idea
        // not shown is renamed directly.
        PageItemComponent component = editor.getSurfaceManager().getRenderedComponent(idea);
        if (component instanceof IdeaComponent) {
            ((IdeaComponent) component).setIdeaTitle(name);
            ((IdeaComponent) component).repaint();
        } else {
            idea.setName(name);
        }
    }
}
