package sb.ui.editor.tabpane;

import java.util.Collection;

import sb.model.Selnovik;
import sb.model.TextItem;
import sb.ui.editor.Editor;

/**
 * The keywords of the active book: per keyword its title (the word and its pages) and its
 * description.
 */
public class KeywordTabPane extends TextItemsTable {

    public KeywordTabPane(Editor editor) {
        super(editor);
    }

    @Override
    public int getRowsPerRecord() {
        return 2;
    }

    @Override
    protected int getRowKind(int rowOfRecord) {
        return rowOfRecord == 0 ? TITLE : DESCRIPTION;
    }

    @Override
    protected Collection<? extends TextItem> getTextItems(Selnovik book) {
        return book.getKeywords();
    }

    /**
     * Shows the keywords of the active book as they are now.
     */
    public void showKeywords() {
        reload();
    }
}
