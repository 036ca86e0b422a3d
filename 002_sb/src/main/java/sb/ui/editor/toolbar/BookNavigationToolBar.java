package sb.ui.editor.toolbar;

import sb.model.Booklet;
import sb.model.Selnovik;
import sb.ui.editor.Editor;
import sb.ui.surface.BookletPageSurface;

/**
 * Tool bar turning the spreads of the active book: the front cover is shown
 * alone on the east side, the back cover alone on the west side.
 */
public class BookNavigationToolBar extends PageNavigationToolBar {

    public BookNavigationToolBar(Editor editor) {
        super(editor);
    }

    @Override
    public Booklet getBooklet() {
        Selnovik book = editor.getActiveBook();
        return book == null ? null : book.getContent();
    }

    @Override
    public boolean isSpread() {
        return true;
    }

    @Override
    public Class getSurfaceType() {
        return BookletPageSurface.class;
    }

    @Override
    public int getCurrentIndex() {
        return editor.getContentState().getWestPageIndex();
    }
}
