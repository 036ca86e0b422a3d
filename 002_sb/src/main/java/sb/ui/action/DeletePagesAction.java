package sb.ui.action;

import java.awt.event.ActionEvent;

import sb.model.Selnovik;
import sb.ui.editor.BookletState;
import sb.ui.editor.Editor;

/**
 * Deletes content pages from the first content page shown on: the current
 * spread of the book, or the current page of the study guide. The pages
 * handler refuses to delete all pages and asks before deleting pages that
 * hold items.
 */
public class DeletePagesAction extends PageCountAction {

    public DeletePagesAction(Editor editor) {
        super(editor);
    }

    @Override
    public String getActionKey() {
        return "sb.ui.action.DeletePagesAction";
    }

    @Override
    public String getIconKey() {
        return "list-remove";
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
        BookletState state = inContent ? editor.getContentState() : editor.getStudyGuideState(book);
        int first;
        if (inContent || editor.getSurfaceManager().isSGDoubleSided()) {
            first = state.getWestPageIndex();
        } else {
            first = state.getActivePageIndex();
        }
        // PagesHandler deletes from the page after the start index
        editor.getPagesHandler().delete(first - 1, count.intValue(), inContent, true);
    }
}
