package sb.ui.editor;

import sb.biz.Permissions;
import sb.model.Selnovik;
import sb.util.bundle.LocaleBundle;

/**
 * Enables what the editor offers for the state it is in: whether a book is
 * open, and whether the user may change it (its DRM keys and the user's
 * registration level).
 */
public class EditorStateManager {

    private final Editor editor;

    public EditorStateManager(Editor editor) {
        this.editor = editor;
    }

    /**
     * Enables the actions, tool bars and tabs for the active book, and shows
     * its title and state.
     */
    public void configureUIState() {
        Selnovik book = editor.getActiveBook();
        boolean open = book != null;
        boolean editable = open && editor.isEditable(book);
        EditorActionManager actions = editor.getActionManager();

        actions.getSave().setEnabled(editable);
        actions.getClose().setEnabled(open);
        actions.getPrint().setEnabled(open);
        actions.getInsertPages().setEnabled(editable);
        actions.getDeletePages().setEnabled(editable);
        actions.getOpenLibrary().setEnabled(true);
        actions.getQuit().setEnabled(true);
        actions.getObjectActions().refreshState();
        actions.getNewBook().setEnabled(Permissions.isBookCreationAllowed());
        actions.getBookProperties().setEnabled(open);
        actions.getBookSetup().setEnabled(editable && !book.isRestrictSetup());
        actions.getPublish().setEnabled(editable && Permissions.isPublishAllowed());
        editor.getEditorUndoManager().refreshActions();
        sb.ui.cutpaste.CutCopyUtils.refreshActions(editor);

        editor.getViewModeToolbar().setModesEnabled(open, open && book.getStudyGuide() != null);
        if (open) {
            editor.getBookNavigationToolBar().refreshGotoField(editor.getContentState().getWestPageIndex());
            editor.getBookNavigationToolBar().setButtonStatus(editor.getContentState().getWestPageIndex());
        } else {
            editor.getBookNavigationToolBar().refreshGotoField(-1);
            editor.getBookNavigationToolBar().setButtonStatus(-1);
        }
        editor.getStudyGuidePanel().processUIState();

        editor.getSplitPane().setTabsEnabled(open);
        editor.getStatusBar().setBook(open ? book.getTitle() : null, editable);
        editor.getStatusBar().setNrOfPages(open ? String.valueOf(book.getContent().getPages().size() - 4) : null);
        String title = LocaleBundle.loadText(Editor.getEditorId());
        editor.setTitle(open ? title + " - " + book.getTitle() : title);
        editor.getEditorMenuBar().refreshOpenBooks();
    }

    /**
     * Enables or disables the formatting of text: the formatting tool bar
     * and the paragraph alignments (a text box of a book the user may change
     * has the focus, or none).
     */
    public void setFormattingEnabled(boolean enabled) {
        editor.getFormattingToolBar().setFormattingEnabled(enabled);
        editor.getActionManager().setAlign(enabled);
    }
}
