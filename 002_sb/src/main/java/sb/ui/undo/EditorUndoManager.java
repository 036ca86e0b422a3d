package sb.ui.undo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

import org.apache.log4j.Logger;

import sb.biz.PageItemsHandler;
import sb.model.Selnovik;
import sb.ui.editor.Editor;
import sb.ui.undo.edits.NamedCompoundEdit;
import sb.ui.undo.edits.ObjectEdit;

/**
 * The editor's undo: one {@link BookUndoManager} per open book, so that
 * undo and redo always work on the edits of the active book. The Undo and
 * Redo actions of the editor follow the active book's manager.
 * <p>
 * It listens to the editor's {@link sb.biz.PageItemsHandler}: every operation
 * on objects becomes an {@link ObjectEdit}. Several operations done as one
 * (a paste, a cut) are put together between {@link #beginCompound(String)}
 * and {@link #endCompound()}.
 */
public class EditorUndoManager implements PropertyChangeListener {

    private final Editor editor;

    private final Map<Selnovik, BookUndoManager> managers = new HashMap<Selnovik, BookUndoManager>();

    private CompoundEdit compound;

    public EditorUndoManager(Editor editor) {
        this.editor = editor;
    }

    /**
     * @return the undo manager of the active book, null if no book is open
     */
    public BookUndoManager getActiveManager() {
        Selnovik book = editor.getActiveBook();
        return book == null ? null : getManager(book);
    }

    /**
     * @return the undo manager of an open book, made on first use
     */
    public BookUndoManager getManager(Selnovik book) {
        BookUndoManager manager = managers.get(book);
        if (manager == null) {
            manager = new BookUndoManager(this);
            managers.put(book, manager);
        }
        return manager;
    }

    /**
     * An operation on objects was done: it becomes an edit. (Repeating and
     * new data are not undoable: their events do not name the thingy.)
     */
    public void propertyChange(PropertyChangeEvent event) {
        String operation = event.getPropertyName();
        if (!PageItemsHandler.REPEAT.equals(operation) && !PageItemsHandler.DATA.equals(operation)) {
            addEdit(new ObjectEdit(editor, event));
        }
    }

    /**
     * Adds an edit to the active book's undo list, or to the compound edit
     * begun.
     */
    public void addEdit(UndoableEdit edit) {
        if (compound != null) {
            compound.addEdit(edit);
        } else {
            BookUndoManager manager = getActiveManager();
            if (manager != null) {
                manager.addEdit(edit);
            }
        }
    }

    /**
     * The edits added from now on are undone and redone as one, under the
     * given name.
     */
    public void beginCompound(String presentationName) {
        compound = new NamedCompoundEdit(presentationName);
    }

    /**
     * Ends the compound edit begun and adds it, if anything was done.
     */
    public void endCompound() {
        CompoundEdit done = compound;
        compound = null;
        if (done != null) {
            done.end();
            if (done.isSignificant()) {
                addEdit(done);
            }
        }
    }

    /**
     * Forgets the edits of a book that is closed.
     */
    public void removeManager(Selnovik book) {
        managers.remove(book);
        refreshActions();
    }

    /**
     * Undoes the last edit of the active book; typing not yet recorded as an
     * edit is recorded first, so that it is what is undone.
     */
    public void undo() {
        editor.getTextEditsManager().acceptChanges();
        BookUndoManager manager = getActiveManager();
        if (manager != null && manager.canUndo()) {
            try {
                manager.undo();
            } catch (CannotUndoException e) {
                Logger.getLogger(EditorUndoManager.class).warn("cannot undo " + manager.getUndoPresentationName(), e);
            }
            editor.getTextEditsManager().updateOriginalContent();
        }
        refreshActions();
    }

    /**
     * Redoes the last edit of the active book that was undone.
     */
    public void redo() {
        editor.getTextEditsManager().acceptChanges();
        BookUndoManager manager = getActiveManager();
        if (manager != null && manager.canRedo()) {
            try {
                manager.redo();
            } catch (CannotRedoException e) {
                Logger.getLogger(EditorUndoManager.class).warn("cannot redo " + manager.getRedoPresentationName(), e);
            }
            editor.getTextEditsManager().updateOriginalContent();
        }
        refreshActions();
    }

    /**
     * Enables the Undo and Redo actions for the active book and names the
     * edit each of them would undo or redo.
     */
    public void refreshActions() {
        BookUndoManager manager = getActiveManager();
        boolean editable = manager != null && editor.isEditable(editor.getActiveBook());
        editor.getActionManager().getUndo().refresh(manager, editable);
        editor.getActionManager().getRedo().refresh(manager, editable);
    }
}
