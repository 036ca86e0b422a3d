package sb.ui.editor.tabpane;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import sb.model.Keyword;
import sb.model.TextItem;
import sb.ui.editor.Editor;
import sb.ui.editor.outline.OutlineEditorTree;
import sb.widget.STabbedPane;
import sb.widget.TabbedSplitPane;

/**
 * The tabs beside the editor's table top: the outline (index 0), the keywords (1) and the weblinks
 * (2) of the active book.
 */
public class EditorTabPane extends STabbedPane {

    /**
     * The tab indices follow the order of the addTab calls in the constructor; changing one means
     * changing the other.
     */
    public static final int OUTLINE_TAB = 0;

    public static final int KEYWORDS_TAB = 1;

    public static final int WEBLINKS_TAB = 2;

    /** Width of the keyword and weblink tabs in pixels. */
    private static final int TAB_WIDTH = 260;

    private final Editor editor;

    private final KeywordTabPane keywordPane;

    private final WeblinkTabPane weblinkPane;

    /**
     * @param editor the editor
     * @param outline the outline tab
     * @param outlineKey the message key of the outline tab's title
     */
    public EditorTabPane(Editor editor, JComponent outline, String outlineKey) {
        this.editor = editor;
        keywordPane = new KeywordTabPane(editor);
        weblinkPane = new WeblinkTabPane(editor);
        // Must be added first so that it gets OUTLINE_TAB.
        addTab(outline, outlineKey);
        addTab(scrolled(keywordPane), "sb.ui.editor.tabpane.EditorTabPane.keywords");
        addTab(scrolled(weblinkPane), "sb.ui.editor.tabpane.EditorTabPane.weblinks");
    }

    /**
     * @return the table in a scroll pane wide enough for the titles and descriptions
     */
    private static JScrollPane scrolled(TextItemsTable table) {
        JScrollPane scroll = new JScrollPane(table);
        // Only the width is fixed; the height stays the scroll pane's own preferred height.
        scroll.setPreferredSize(new Dimension(TAB_WIDTH, scroll.getPreferredSize().height));
        return scroll;
    }

    public KeywordTabPane getKeywordPane() {
        return keywordPane;
    }

    public WeblinkTabPane getWeblinkPane() {
        return weblinkPane;
    }

    /**
     * @param inBook true for the outline of the book, false for the study guide
     */
    public OutlineEditorTree getOutlineEditorTree(boolean inBook) {
        return editor.getOutlineEditorTree(inBook);
    }

    /**
     * Shows the keywords and weblinks of the active book.
     */
    public void showTextItems() {
        keywordPane.showKeywords();
        weblinkPane.showWeblinks();
    }

    /**
     * Opens the tab of the keyword or weblink and selects it there.
     */
    public void showTextItem(TextItem item) {
        // Every item that is not a Keyword is treated as a weblink.
        int tab = (item instanceof Keyword) ? KEYWORDS_TAB : WEBLINKS_TAB;
        // The cast gives both branches the common type TextItemsTable.
        TextItemsTable table = (item instanceof Keyword) ? (TextItemsTable) keywordPane : weblinkPane;
        if (getSelectedIndex() != tab) {
            setSelectedIndex(tab);
        }
        TabbedSplitPane split = editor.getSplitPane();
        // There may be no split pane; when there is one, it is expanded if this tab is not shown
        // expanded.
        if (split != null && !split.isExpanded(tab)) {
            split.setExpanded(true);
        }
        // Done after the tab is selected and expanded, so that the table is showing when the item
        // is selected.
        table.showTextItem(item);
    }
}
