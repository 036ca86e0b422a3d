package sb.ui.undo.edits;

import sb.model.Booklet;
import sb.model.Page;
import sb.model.Selnovik;
import sb.ui.editor.BookletState;
import sb.ui.editor.Editor;
import sb.ui.surface.Renderer;
import sb.ui.surface.SurfaceManager;

/**
 * Shows the pages of the active book that are open again from the model,
 * after an undo or redo changed what lies on them.
 */
public final class Redisplay {

    private Redisplay() {
    }

    /**
     * Renders the open spread of the book and the open page (or spread) of
     * its study guide anew; the text box typed in goes with its component
     * (its changes were accepted before the undo).
     */
    public static void shownPages(Editor editor) {
        Selnovik book = editor.getActiveBook();
        if (book == null) {
            return;
        }
        editor.getTextEditsManager().clearContent(false);
        editor.setActiveTextbox(null);
        Renderer renderer = editor.getRenderer();
        SurfaceManager surfaces = editor.getSurfaceManager();
        renderer.render(book.getContent(), editor.getContentState(book), surfaces.getBookTableTopSurface());
        Booklet studyGuide = book.getStudyGuide();
        if (studyGuide != null) {
            BookletState state = editor.getStudyGuideState(book);
            if (surfaces.isSGDoubleSided()) {
                renderer.render(studyGuide, state, surfaces.getSgTableTopSurface());
            } else {
                Page page = state.getActivePage();
                if (page != null) {
                    renderer.renderStudyGuidePage(page, surfaces.getStudyGuideSurface());
                }
            }
        }
        editor.repaint();
    }
}
