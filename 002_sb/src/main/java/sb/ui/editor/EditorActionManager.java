/*
 * Builds every editor action once, in the constructor, and hands the same instances to the menu
 * bar, tool bars and key bindings through getters, so enabling or disabling one action changes
 * every control that shows it. Most actions get the editor when they are made, while the help
 * action is made without it. The four paragraph alignments are made by the alignment helper, which
 * gives them a localized tool tip and icon, and they start disabled until setAlign turns them on.
 * The page turning getters keep no actions of their own but ask the editor's navigation tool bars
 * on each call.
 */
package sb.ui.editor;

import javax.swing.Action;
import javax.swing.text.StyleConstants;

import sb.ui.action.AboutAction;
import sb.ui.action.BookPropertiesAction;
import sb.ui.action.BookSetupAction;
import sb.ui.action.NewBookAction;
import sb.ui.action.PublishAction;
import sb.ui.action.CloseBookAction;
import sb.ui.action.DeletePagesAction;
import sb.ui.action.HelpAction;
import sb.ui.action.InsertPagesAction;
import sb.ui.action.OpenLibraryAction;
import sb.ui.action.QuitAction;
import sb.ui.action.RedoAction;
import sb.ui.action.CopyAction;
import sb.ui.action.CutAction;
import sb.ui.action.PasteAction;
import sb.ui.action.SBAction;
import sb.ui.action.SaveBookAction;
import sb.ui.print.PrintBookAction;
import sb.ui.action.UndoAction;
import sb.util.AlignmentAction;
import sb.util.bundle.LocaleBundle;

/**
 * The editor's actions, shared by its menu bar, tool bars and keys. The page
 * turning actions belong to the navigation tool bars, the view mode actions to
 * the view mode tool bar.
 */
public class EditorActionManager {

    /**
     * Kept only for the page turning getters, which look up the editor's tool bars when they are
     * called, not when this manager is built.
     */
    private final Editor editor;

    private final OpenLibraryAction openLibraryAction;

    private final SaveBookAction saveAction;
    private final PrintBookAction printAction;

    private final CloseBookAction closeAction;

    private final QuitAction quitAction;

    private final InsertPagesAction insertPagesAction;

    private final DeletePagesAction deletePagesAction;

    /**
     * The only action built at its declaration and without the editor.
     */
    private final HelpAction helpAction = new HelpAction();

    private final AboutAction aboutAction;

    /* the book's properties, setup and publishing, and new books */

    private final NewBookAction newBookAction;

    private final BookPropertiesAction bookPropertiesAction;

    private final BookSetupAction bookSetupAction;

    private final PublishAction publishAction;

    /* the paragraph alignments of the text boxes */

    private final AlignmentAction leftAlign;

    private final AlignmentAction rightAlign;

    private final AlignmentAction centerAlign;

    private final AlignmentAction justifyAlign;

    private final UndoAction undoAction;

    private final RedoAction redoAction;

    private final CutAction cutAction;

    private final CopyAction copyAction;

    private final PasteAction pasteAction;

    /**
     * Owns the insert and object actions, including the media player action returned by
     * getShowMediaPlayerAction.
     */
    private final ObjectActions objectActions;

    /**
     * Each action is made here exactly once, so every control built from the getters shares one
     * instance and its enabled state.
     */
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
        newBookAction = new NewBookAction(editor);
        bookPropertiesAction = new BookPropertiesAction(editor);
        bookSetupAction = new BookSetupAction(editor);
        publishAction = new PublishAction(editor);
        // The name does two jobs: it goes to the AlignmentAction and also ends the message key, so
        // "left-justify" looks up "sb.ui.editor.EditorActionManager.left-justify".
        leftAlign = alignment(editor, "left-justify", StyleConstants.ALIGN_LEFT);
        rightAlign = alignment(editor, "right-justify", StyleConstants.ALIGN_RIGHT);
        centerAlign = alignment(editor, "center-justify", StyleConstants.ALIGN_CENTER);
        justifyAlign = alignment(editor, "justify", StyleConstants.ALIGN_JUSTIFIED);
        // Must come after the four alignment fields are assigned, or setAlign would hit a null
        // field; the alignments stay off until a caller passes true.
        setAlign(false);
        undoAction = new UndoAction(editor);
        redoAction = new RedoAction(editor);
        cutAction = new CutAction(editor);
        copyAction = new CopyAction(editor);
        pasteAction = new PasteAction(editor);
        objectActions = new ObjectActions(editor);
    }

    /**
     * @return the actions on the objects of the pages and the insert tools
     */
    public ObjectActions getObjectActions() {
        return objectActions;
    }

    public SBAction getNewBook() {
        return newBookAction;
    }

    public SBAction getBookProperties() {
        return bookPropertiesAction;
    }

    public SBAction getBookSetup() {
        return bookSetupAction;
    }

    public SBAction getPublish() {
        return publishAction;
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

    public UndoAction getUndo() {
        return undoAction;
    }

    public RedoAction getRedo() {
        return redoAction;
    }

    /**
     * @return the action turning the book to its next spread
     */
    public SBAction getNextBookPage() {
        // Looks the action up on each call, so the editor's book navigation tool bar must exist by
        // the time this is called.
        return editor.getBookNavigationToolBar().getNextAction();
    }

    /**
     * @return the action turning the study guide to its next page
     */
    public SBAction getNextStudyGuidePage() {
        // Goes through the study guide panel to its own navigation tool bar, which is separate
        // from the book's.
        return editor.getStudyGuidePanel().getNavigationToolBar().getNextAction();
    }

    public ShowMediaPlayerAction getShowMediaPlayerAction() {
        // Delegates to objectActions, so this returns the same instance that the insert and object
        // menus use.
        return objectActions.getShowMediaPlayer();
    }

    public SBAction getCopy() {
        return copyAction;
    }

    public SBAction getCut() {
        return cutAction;
    }

    public SBAction getPaste() {
        return pasteAction;
    }

    public Action getLeftAlign() {
        return leftAlign;
    }

    public Action getRightAlign() {
        return rightAlign;
    }

    public Action getCenterAlign() {
        return centerAlign;
    }

    public Action getJustifyAlign() {
        return justifyAlign;
    }

    /**
     * Enables or disables the four paragraph alignments (a text box of the
     * book has the focus, or none).
     */
    public void setAlign(boolean enabled) {
        // All four always change together, so a caller cannot enable one alignment alone.
        leftAlign.setEnabled(enabled);
        rightAlign.setEnabled(enabled);
        centerAlign.setEnabled(enabled);
        justifyAlign.setEnabled(enabled);
    }

    /**
     * Makes an alignment action with the tool tip and icon of the message key
     * "sb.ui.editor.EditorActionManager." + its name.
     */
    private static AlignmentAction alignment(Editor editor, String name, int alignment) {
        AlignmentAction action = new AlignmentAction(editor, name, alignment);
        // Tool tip and icon share this single key, so a new alignment needs both a text and an
        // image entry under it.
        String key = "sb.ui.editor.EditorActionManager." + name;
        action.putValue(Action.SHORT_DESCRIPTION, LocaleBundle.getText(key));
        action.putValue(Action.SMALL_ICON, LocaleBundle.getImageIcon(key));
        return action;
    }
}
