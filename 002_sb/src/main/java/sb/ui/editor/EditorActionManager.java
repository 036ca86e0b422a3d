package sb.ui.editor;

import javax.swing.Action;

import sb.ui.action.AboutAction;
import sb.ui.action.CloseBookAction;
import sb.ui.action.DeletePagesAction;
import sb.ui.action.HelpAction;
import sb.ui.action.InsertPagesAction;
import sb.ui.action.OpenLibraryAction;
import sb.ui.action.QuitAction;
import sb.ui.action.SBAction;
import sb.ui.action.SaveBookAction;
import sb.ui.print.PrintBookAction;

/**
 * The editor's actions, shared by its menu bar, tool bars and keys. The page
 * turning actions belong to the navigation tool bars, the view mode actions to
 * the view mode tool bar.
 */
public class EditorActionManager {

    private final Editor editor;

    private final OpenLibraryAction openLibraryAction;

    private final SaveBookAction saveAction;
    private final PrintBookAction printAction;

    private final CloseBookAction closeAction;

    private final QuitAction quitAction;

    private final InsertPagesAction insertPagesAction;

    private final DeletePagesAction deletePagesAction;

    private final HelpAction helpAction = new HelpAction();

    private final AboutAction aboutAction;

    public EditorActionManager(Editor editor) {
        this.editor = editor;
        openLibraryAction = new OpenLibraryAction(editor);
        saveAction = new SaveBookAction(editor);
        printAction = new PrintBookAction(editor);
        closeAction = new CloseBookAction(editor);
        quitAction = new QuitAction(editor);
        insertPagesAction = new InsertPagesAction(editor);
        deletePagesAction = new DeletePagesAction(editor);
        aboutAction = new AboutAction(editor);
    }

    public SBAction getOpenLibrary() {
        return openLibraryAction;
    }

    public SBAction getSave() {
        return saveAction;
    }

    public SBAction getPrint() {
        return printAction;
    }

    public SBAction getClose() {
        return closeAction;
    }

    public SBAction getQuit() {
        return quitAction;
    }

    public SBAction getInsertPages() {
        return insertPagesAction;
    }

    public SBAction getDeletePages() {
        return deletePagesAction;
    }

    public SBAction getHelp() {
        return helpAction;
    }

    public SBAction getAbout() {
        return aboutAction;
    }

    /**
     * @return the action turning the book to its next spread
     */
    public SBAction getNextBookPage() {
        return editor.getBookNavigationToolBar().getNextAction();
    }

    /**
     * @return the action turning the study guide to its next page
     */
    public SBAction getNextStudyGuidePage() {
        return editor.getStudyGuidePanel().getNavigationToolBar().getNextAction();
    }

    public ShowMediaPlayerAction getShowMediaPlayerAction() {
        throw new UnsupportedOperationException("objects on the page (issue 10)");
    }

    public Action getCopy() {
        throw new UnsupportedOperationException("cut, copy and paste (issue 12)");
    }

    public Action getCut() {
        throw new UnsupportedOperationException("cut, copy and paste (issue 12)");
    }

    public Action getPaste() {
        throw new UnsupportedOperationException("cut, copy and paste (issue 12)");
    }

    public Action getLeftAlign() {
        throw new UnsupportedOperationException("text editing (issue 11)");
    }

    public Action getRightAlign() {
        throw new UnsupportedOperationException("text editing (issue 11)");
    }

    public Action getCenterAlign() {
        throw new UnsupportedOperationException("text editing (issue 11)");
    }

    public Action getJustifyAlign() {
        throw new UnsupportedOperationException("text editing (issue 11)");
    }

    public void setAlign(boolean enabled) {
        throw new UnsupportedOperationException("text editing (issue 11)");
    }
}
