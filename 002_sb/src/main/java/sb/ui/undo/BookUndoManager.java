package sb.ui.undo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * The edits of one open book. Besides the undo list it keeps a cache: edits
 * that a step made along the way (unlinking the boxes of a text chain) and
 * that the step's caller collects into its own compound edit
 * ({@link sb.ui.text.view.Chain#unlinkThingy}).
 */
public class BookUndoManager extends UndoManager {

    private final transient EditorUndoManager owner;

    private final List<UndoableEdit> cache = new ArrayList<UndoableEdit>();

    public BookUndoManager(EditorUndoManager owner) {
        this.owner = owner;
    }

    @Override
    public synchronized boolean addEdit(UndoableEdit edit) {
        boolean added = super.addEdit(edit);
        owner.refreshActions();
        return added;
    }

    @Override
    public synchronized void undo() throws CannotUndoException {
        super.undo();
        owner.refreshActions();
    }

    @Override
    public synchronized void redo() throws CannotRedoException {
        super.redo();
        owner.refreshActions();
    }

    /**
     * Keeps an edit for the caller of the step that made it, instead of
     * adding it to the undo list.
     */
    public void cacheEdit(UndoableEdit edit) {
        cache.add(edit);
    }

    /**
     * @return the edits kept, oldest first
     */
    public List<UndoableEdit> getCache() {
        return new ArrayList<UndoableEdit>(cache);
    }

    public void clearCache() {
        cache.clear();
    }
}
