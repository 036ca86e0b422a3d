package sb.ui.editor.outline;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import sb.biz.ViewManager;
import sb.model.Selnovik;
import sb.ui.editor.Editor;
import sb.widget.WidgetManager;

/**
 * The outline tab of the editor: the outline of the active book above the outline of its study guide, each from the
 * models the {@link ViewManager} keeps per booklet. When the book changes the outlines follow.
 */
public class OutlinePanel extends JPanel {

    private final Editor editor;

    private final OutlineEditorTree bookTree;

    private final OutlineEditorTree studyGuideTree;

    /** Refreshes the outlines once after the book shown changed. */
    private final PropertyChangeListener bookListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (!refreshing) {
                refreshing = true;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        refreshing = false;
                        refresh(bookTree);
                        refresh(studyGuideTree);
                    }
                });
            }
        }
    };

    private boolean refreshing;

    private Selnovik book;

    public OutlinePanel(Editor editor) {
        super(new BorderLayout());
        this.editor = editor;
        bookTree = new OutlineEditorTree(editor);
        studyGuideTree = new OutlineEditorTree(editor);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, titled("sb.ui.editor.outline.OutlinePanel.book",
                bookTree), titled("sb.ui.editor.outline.OutlinePanel.studyGuide", studyGuideTree));
        split.setResizeWeight(0.6);
        split.setBorder(null);
        add(split, BorderLayout.CENTER);
    }

    private static JPanel titled(String key, OutlineEditorTree tree) {
        JPanel panel = new JPanel(new BorderLayout());
        JLabel label = WidgetManager.getTextLabel(key);
        panel.add(label, BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(tree);
        panel.add(scroll, BorderLayout.CENTER);
        return panel;
    }

    /**
     * @param inBook
     *            true for the outline of the book, false for the study guide
     * @return the tree showing that outline
     */
    public OutlineEditorTree getOutlineEditorTree(boolean inBook) {
        return inBook ? bookTree : studyGuideTree;
    }

    /**
     * Shows the outlines of the book, or none.
     *
     * @param book
     *            the active book, null if none
     */
    public void setBook(Selnovik book) {
        if (this.book != null) {
            this.book.removePropertyChangeListener(bookListener);
        }
        this.book = book;
        if (book != null) {
            book.addPropertyChangeListener(bookListener);
        }
        ViewManager viewManager = editor.getViewManager();
        bookTree.setOutline(book == null ? null : viewManager.getOutlineView(book.getContent()));
        studyGuideTree.setOutline(book == null || book.getStudyGuide() == null ? null
                : viewManager.getOutlineView(book.getStudyGuide()));
    }

    /**
     * Shows the outline anew where items were put on, taken off or moved on the pages, and the entries' names as
     * they are now.
     */
    private static void refresh(OutlineEditorTree tree) {
        if (tree.getModel() instanceof OutlineEditorTreeModel) {
            ((OutlineEditorTreeModel) tree.getModel()).refresh();
        }
        tree.updateCellRenderers();
    }
}
