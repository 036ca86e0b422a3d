package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.model.Booklet;
import sb.model.Selnovik;
import sb.ui.editor.BookletState;
import sb.ui.editor.Editor;

/**
 * Inserts empty content pages after the pages shown: after the current
 * spread of the book, or after the current page of the study guide.
 */
public class InsertPagesAction extends PageCountAction {

    public InsertPagesAction(Editor editor) {
        super(editor);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.InsertPagesAction";
    }

    @Override
    public String getIconKey() {
        return "list-add";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Selnovik book = editor.getActiveBook();
        if (book == null) {
            return;
        }
        Integer count = askPageCount();
        if (count == null) {
            return;
        }
        boolean inContent = isInContent();
        editor.getPagesHandler().insert(getInsertionIndex(inContent), count.intValue(), inContent, true);
    }

    /**
     * @return the index of the page to insert after: the last page shown,
     *         kept between the inside front cover and the last content page
     */
    private int getInsertionIndex(boolean inContent) {
        Selnovik book = editor.getActiveBook();
        Booklet booklet = inContent ? book.getContent() : book.getStudyGuide();
        BookletState state = inContent ? editor.getContentState() : editor.getStudyGuideState(book);
        int index;
        if (inContent || editor.getSurfaceManager().isSGDoubleSided()) {
            index = state.getWestPageIndex() + 1;
        } else {
            index = state.getActivePageIndex();
        }
        index = Math.min(index, booklet.getPages().size() - 3);
        return Math.max(index, 1);
    }
}
