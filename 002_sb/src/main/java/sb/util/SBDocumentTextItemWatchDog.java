/*
 * Refreshes the text items of the editor's active book and then the weblink and keyword panes,
 * driven by flags set through the setters before the runnable is run. doWork picks one update call
 * on the book's text item handler from the content and studyguide flags, applied to a single item
 * or to all of them. It then queues the inner updater on the Swing event thread, which reads the
 * same outer fields to decide which panes to refresh.
 */
package sb.util;

import javax.swing.SwingUtilities;

import sb.model.Selnovik;
import sb.model.TextItem;
import sb.ui.editor.Editor;

/**
 * This class is a runnable that updates TextItems for document.
 */
public class SBDocumentTextItemWatchDog implements Runnable {
    /**
     * Must be set before run; a null editor makes doWork throw, and run passes that to
     * ExceptionHandler.
     */
    protected Editor editor;
    protected boolean updateContent;
    protected boolean updateStudyguide;
    protected boolean updateKeywords;
    protected boolean updateWeblinks;
    /**
     * Null means every text item is updated; a non-null item limits the update to that one item.
     */
    protected TextItem textItem;
    /**
     * The inner updater reads the outer fields when it runs on the event thread, so setter changes
     * made before then are seen.
     */
    protected EditorTabPaneUpdater tabPaneUpdater = new EditorTabPaneUpdater();

    public Editor getEditor() {
        return editor;
    }

    public void setEditor(Editor editor) {
        this.editor = editor;
    }

    public boolean isUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(boolean updateContent) {
        this.updateContent = updateContent;
    }

    public boolean isUpdateStudyguide() {
        return updateStudyguide;
    }

    public void setUpdateStudyguide(boolean updateStudyguide) {
        this.updateStudyguide = updateStudyguide;
    }

    public boolean isUpdateKeywords() {
        return updateKeywords;
    }

    public void setUpdateKeywords(boolean updateKeywords) {
        this.updateKeywords = updateKeywords;
    }

    public boolean isUpdateWeblinks() {
        return updateWeblinks;
    }

    public void setUpdateWeblinks(boolean updateWeblinks) {
        this.updateWeblinks = updateWeblinks;
    }

    public TextItem getTextItem() {
        return textItem;
    }

    public void setTextItem(TextItem bookmark) {
        this.textItem = bookmark;
    }

    public void run() {
        try {
            doWork();
        } catch (Throwable e) {
            // Catching Throwable sends any failure, errors included, to ExceptionHandler instead
            // of letting it escape run.
            ExceptionHandler.handle(e);
        }
    }

    private void doWork() {
        Selnovik selnovik = editor.getActiveBook();

        if (selnovik != null) {
            // Both flags together use the combined update call; with neither set, no item is
            // updated but the panes are still refreshed.
            if (updateContent && updateStudyguide) {
                if (textItem != null) {
                    selnovik.getTextItemHandler().updateTextItems(textItem, true);
                } else {
                    selnovik.getTextItemHandler().updateTextItems(true);
                }
            } else if (updateContent) {
                if (textItem != null) {
                    selnovik.getTextItemHandler().updateContentTextItem(textItem, true);
                } else {
                    selnovik.getTextItemHandler().updateContentTextItems(true);
                }
            } else if (updateStudyguide) {
                if (textItem != null) {
                    selnovik.getTextItemHandler().updateStudyguideTextItem(textItem, true);
                } else {
                    selnovik.getTextItemHandler().updateStudyguideTextItems(true);
                }
            }

            // Queued only when a book is active, and run later on the event thread because it
            // touches Swing panes.
            SwingUtilities.invokeLater(tabPaneUpdater);
        }
    }

    public class EditorTabPaneUpdater implements Runnable {

        public void run() {
            // The weblink and keyword checks are independent, so either, both or neither pane may
            // be refreshed.
            if (updateWeblinks) {
                editor.getEditorTabPane().getWeblinkPane().showWeblinks();
            }
            if (updateKeywords) {
                editor.getEditorTabPane().getKeywordPane().showKeywords();
            }
        }
    }
}
