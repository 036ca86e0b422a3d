/*
 * Placeholder until its job, the editor window (issue 9), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor;

import java.util.*;

public class Editor extends javax.swing.JFrame {
    private static final String JOB = "the editor window (issue 9)";
    public Editor() {
        throw new UnsupportedOperationException(JOB);
    }
    public static float PIXELS_PER_INCH;
    public static boolean startInstancesHandler;
    public static sb.ui.editor.Editor loadWithMessage() {
        throw new UnsupportedOperationException(JOB);
    }
    public void displayEditor() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.widget.TabbedSplitPane getSplitPane() {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.JSplitPane getTableTopSplit() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.lb.LibraryBrowser getLibraryBrowser() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.EditorTraversalPolicy getTraversalPolicy() {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean isLayoutView() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.EditorDialogManager getEditorDialogManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.EditorActionManager getActionManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.MediaFileChooser getVideoFileChooser() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.MediaFileChooser getAudioFileChooser() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.model.Selnovik getActiveBook() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.tabpane.EditorTabPane getEditorTabPane() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.datatransfer.TransferManager getTransferManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.util.SBDocumentListener getTextboxDocumentHandler() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.undo.TextEditsManager getTextEditsManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean isViewKeyword() {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean isViewWeblink() {
        throw new UnsupportedOperationException(JOB);
    }
    public String getImportedTextContent() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.SurfaceManager getSurfaceManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean isIdeasShown() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setActiveTextbox(sb.ui.textbox.Textbox arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.EditorStateManager getEditorStateManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.toolbar.FormattingToolBar getFormattingToolBar() {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean isPatternView() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.Ruler getHorizontalRuler() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.Ruler getVerticalRuler() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.StatusBar getStatusBar() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.StudyGuidePanel getStudyGuidePanel() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.PopupManager getPopupManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.biz.PagesHandler getPagesHandler() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.undo.EditorUndoManager getEditorUndoManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.SelectionModel getSelectionModel() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.textbox.Textbox getActiveTextbox() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.util.InstancesHandler getInstancesHandler() {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean isFullScreen() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.FullScreenWindow getFullScreenWindow() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.ViewModeToolbar getViewModeToolbar() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.EditorMenuBar getEditorMenuBar() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setActiveTool(Object arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.outline.OutlineEditorTree getOutlineEditorTree(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.Renderer getRenderer() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.BookState getBookState(sb.model.Selnovik arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.BookState getBookState() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.model.Page getActiveSgPage() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.BookletState getContentState(sb.model.Selnovik arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.toolbar.PageNavigationToolBar getBookNavigationToolBar() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.SelectionProcessor getSelectionProcessor() {
        throw new UnsupportedOperationException(JOB);
    }
    public int getEastPageIndex() {
        throw new UnsupportedOperationException(JOB);
    }
    public int getWestPageIndex() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.cutpaste.PasteHandler getPasteHandler() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.BookletState getStudyGuideState(sb.model.Selnovik arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setActiveTextbox(Object arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.patternview.PatternViewModel getPvModel() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.BookletState getContentState() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.biz.ViewManager getViewManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.biz.StudyLinkManager getStudyLinkManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public static String getEditorId() {
        throw new UnsupportedOperationException(JOB);
    }
    public java.awt.Component getEditorComponent() {
        throw new UnsupportedOperationException(JOB);
    }
    public Map<String,sb.model.Selnovik> getOpenBooks() {
        throw new UnsupportedOperationException(JOB);
    }
}
