package sb.ui.undo.edits;

import java.util.Collections;
import java.util.List;

import sb.model.Page;
import sb.model.ThingyRepeatPattern;
import sb.ui.editor.Editor;
import sb.util.bundle.LocaleBundle;

/**
 * One page inserted into or deleted from the booklet it belongs to (the page
 * keeps its booklet and its page number while it is out).
 */
public class InsertDeletePageEdit extends InsertDeletePagesEdit {

    private final Page page;

    /**
     * @param page the page inserted or deleted
     * @param insert true if the page was inserted, false if deleted
     * @param patterns for a deletion, the repeat patterns the deletion may have cut back; may be null
     */
    public InsertDeletePageEdit(Editor editor, Page page, boolean insert, List<ThingyRepeatPattern> patterns) {
        super(editor, page.getBooklet(), -1, 1, insert, patterns);
        this.page = page;
        setDeletedPages(Collections.singletonList(page));
    }

    /**
     * @return the index of the page before this page, -1 if the page is not in its booklet
     */
    @Override
    protected int getStartIndex() {
        int pageIndex = booklet.getPages().indexOf(page);
        return pageIndex < 0 ? -1 : pageIndex - 1;
    }

    @Override
    public String getPresentationName() {
        return LocaleBundle.getText("sb.ui.undo.edits.InsertDeletePageEdit." + (isInsert() ? "insert" : "delete"));
    }
}
