package sb.ui.undo.edits;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import sb.model.Booklet;
import sb.model.Page;
import sb.model.Selnovik;
import sb.model.ThingyRepeatPattern;
import sb.ui.editor.Editor;
import sb.util.bundle.LocaleBundle;

/**
 * Content pages inserted into or deleted from the book or the study guide of
 * the active book, after the page at a list index. The pages themselves are
 * kept while they are out of the booklet, so that they come back as they
 * were, with their items; the pages handler removes and restores them.
 * <p>
 * Deleting pages cuts repeat patterns back to the new number of content
 * pages; undoing the deletion lets a pattern that was cut back to the last
 * page run to the last page again.
 */
public class InsertDeletePagesEdit extends AbstractUndoableEdit {

    protected final Editor editor;

    protected final Booklet booklet;

    private final int index;

    private final int count;

    private final boolean insert;

    private List<Page> pages;

    private final Map<ThingyRepeatPattern, Integer> patternEnds = new HashMap<ThingyRepeatPattern, Integer>();

    private final int pageCountAfterDelete;

    /**
     * @param index list index of the page after which the pages were inserted or from which they were deleted
     * @param count number of pages
     * @param insert true if the pages were inserted, false if deleted
     * @param inContent true for the book, false for the study guide
     * @param patterns for a deletion, the repeat patterns the deletion may have cut back; may be null
     */
    public InsertDeletePagesEdit(Editor editor, int index, int count, boolean insert, boolean inContent,
            List<ThingyRepeatPattern> patterns) {
        this(editor, getBooklet(editor.getActiveBook(), inContent), index, count, insert, patterns);
    }

    protected InsertDeletePagesEdit(Editor editor, Booklet booklet, int index, int count, boolean insert,
            List<ThingyRepeatPattern> patterns) {
        this.editor = editor;
        this.booklet = booklet;
        this.index = index;
        this.count = count;
        this.insert = insert;
        if (!insert && patterns != null) {
            for (ThingyRepeatPattern pattern : patterns) {
                patternEnds.put(pattern, Integer.valueOf(pattern.getRepeatEnd()));
            }
        }
        pageCountAfterDelete = booklet.getContentTypePages().size();
    }

    private static Booklet getBooklet(Selnovik book, boolean inContent) {
        return inContent ? book.getContent() : book.getStudyGuide();
    }

    /**
     * @param pages the pages deleted, in their order in the booklet
     */
    public void setDeletedPages(List<Page> pages) {
        this.pages = new ArrayList<Page>(pages);
    }

    /**
     * @return the list index of the page after which the pages lie
     */
    protected int getStartIndex() {
        return index;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        if (insert) {
            if (!remove()) {
                throw new CannotUndoException();
            }
        } else {
            restore();
        }
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        if (insert) {
            restore();
        } else if (!remove()) {
            throw new CannotRedoException();
        }
    }

    private boolean remove() {
        int start = getStartIndex();
        if (start < 0) {
            return false;
        }
        List<Page> removed = editor.getPagesHandler().delete(start, count, booklet.isBook(), false);
        if (removed == null || removed.isEmpty()) {
            return false;
        }
        pages = removed;
        return true;
    }

    private void restore() {
        editor.getPagesHandler().restore(pages);
        int pageCount = booklet.getContentTypePages().size();
        for (Map.Entry<ThingyRepeatPattern, Integer> entry : patternEnds.entrySet()) {
            ThingyRepeatPattern pattern = entry.getKey();
            if (entry.getValue().intValue() == pageCountAfterDelete && pattern.getRepeatEnd() == pageCountAfterDelete
                    && pageCount > pageCountAfterDelete) {
                pattern.setRepeatEnd(pageCount);
            }
        }
    }

    protected boolean isInsert() {
        return insert;
    }

    @Override
    public String getPresentationName() {
        return LocaleBundle.getText("sb.ui.undo.edits.InsertDeletePagesEdit." + (insert ? "insert" : "delete"));
    }
}
