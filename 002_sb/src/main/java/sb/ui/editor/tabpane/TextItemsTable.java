package sb.ui.editor.tabpane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import sb.model.Selnovik;
import sb.model.TextItem;
import sb.ui.editor.Editor;
import sb.util.HtmlEditorPane;
import sb.util.bundle.LocaleBundle;

/**
 * A table of the keywords or weblinks of the active book. Each text item takes a record of
 * {@link #getRowsPerRecord()} rows: its title (the text marked in the book and the pages it is
 * found on) and rows that can be edited in an editable book, among them the description. The
 * description is text of the text kit (XML), edited in an {@link HtmlEditorPane}.
 * <p>
 * The items are in their natural (alphabetical) order, as find and replace counts them.
 */
public abstract class TextItemsTable extends JTable {

    /** Row kinds of a record. */
    protected static final int TITLE = 0;

    protected static final int URL = 1;

    protected static final int DESCRIPTION = 2;

    /** Most characters a description may have (the database column). */
    private static final int MAX_DESCRIPTION = 1024;

    protected final Editor editor;

    private final List<TextItem> items = new ArrayList<TextItem>();

    private final TextItemsModel model = new TextItemsModel();

    private final HtmlEditorPane descriptionRenderer = new HtmlEditorPane();

    private final DescriptionEditor descriptionEditor = new DescriptionEditor();

    private final TableCellEditor textEditor = new javax.swing.DefaultCellEditor(new JTextField());

    private final TitleRenderer titleRenderer = new TitleRenderer();

    protected TextItemsTable(Editor editor) {
        this.editor = editor;
        setModel(model);
        setTableHeader(null);
        setShowGrid(false);
        setIntercellSpacing(new java.awt.Dimension(0, 1));
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setSurrendersFocusOnKeystroke(true);
        descriptionRenderer.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 2));
    }

    /**
     * @return the number of table rows of one text item
     */
    public abstract int getRowsPerRecord();

    /**
     * @return the kind of the row of a record: {@link #TITLE}, {@link #URL} or {@link #DESCRIPTION}
     */
    protected abstract int getRowKind(int rowOfRecord);

    /**
     * @return the text items of the book shown
     */
    protected abstract Collection<? extends TextItem> getTextItems(Selnovik book);

    /**
     * @return the value of a row other than title and description
     */
    protected String getValue(TextItem item, int kind) {
        return null;
    }

    /**
     * Sets the value of a row other than title and description.
     */
    protected void setValue(TextItem item, int kind, String value) {
    }

    /**
     * Reads the text items of the active book again.
     */
    protected void reload() {
        if (isEditing()) {
            getCellEditor().cancelCellEditing();
        }
        items.clear();
        Selnovik book = editor.getActiveBook();
        if (book != null) {
            items.addAll(getTextItems(book));
            Collections.sort(items);
        }
        model.fireTableDataChanged();
        for (int row = 0; row < getRowCount(); row++) {
            if (getRowKind(row % getRowsPerRecord()) == DESCRIPTION) {
                setRowHeight(row, 3 * getRowHeight());
            }
        }
    }

    /**
     * @return the text items shown, in the order of the table
     */
    public List<TextItem> getShownItems() {
        return Collections.unmodifiableList(items);
    }

    /**
     * Selects the title row of the text item and scrolls to it.
     */
    public void showTextItem(TextItem item) {
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        int row = index * getRowsPerRecord();
        getSelectionModel().setSelectionInterval(row, row);
        Rectangle rect = getCellRect(row, 0, true);
        rect.height = getRowsPerRecord() * getRowHeight();
        scrollRectToVisible(rect);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        int kind = getRowKind(row % getRowsPerRecord());
        if (kind == DESCRIPTION) {
            return descriptionEditor;
        }
        if (kind == TITLE) {
            return titleRenderer;
        }
        return super.getCellRenderer(row, column);
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        return getRowKind(row % getRowsPerRecord()) == DESCRIPTION ? descriptionEditor : textEditor;
    }

    @Override
    public boolean editCellAt(int row, int column, EventObject e) {
        boolean editing = super.editCellAt(row, column, e);
        if (editing) {
            Component component = getEditorComponent();
            if (component != null) {
                component.requestFocusInWindow();
            }
        }
        return editing;
    }

    private boolean isBookEditable() {
        Selnovik book = editor.getActiveBook();
        return book != null && editor.isEditable(book);
    }

    /**
     * The rows of the records.
     */
    private class TextItemsModel extends AbstractTableModel {

        public int getRowCount() {
            return items.size() * getRowsPerRecord();
        }

        public int getColumnCount() {
            return 1;
        }

        public Object getValueAt(int row, int column) {
            TextItem item = items.get(row / getRowsPerRecord());
            int kind = getRowKind(row % getRowsPerRecord());
            if (kind == TITLE) {
                return item;
            }
            if (kind == DESCRIPTION) {
                return item.getDescription();
            }
            return getValue(item, kind);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return getRowKind(row % getRowsPerRecord()) != TITLE && isBookEditable();
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            TextItem item = items.get(row / getRowsPerRecord());
            int kind = getRowKind(row % getRowsPerRecord());
            if (kind == DESCRIPTION) {
                String description = (String) value;
                if (description != null && description.length() > MAX_DESCRIPTION) {
                    getToolkit().beep();
                    return;
                }
                item.setDescription(description);
            } else if (kind != TITLE) {
                setValue(item, kind, value == null ? null : value.toString().trim());
            }
            fireTableRowsUpdated(row, row);
        }
    }

    /**
     * Shows the title of a record: the text of the item in bold and the pages it is found on.
     */
    private static class TitleRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            TextItem item = (TextItem) value;
            StringBuffer text = new StringBuffer(item.getName());
            appendPages(text, "sb.ui.editor.tabpane.TextItemsTable.bookPages", item.getBookPageNumbers());
            appendPages(text, "sb.ui.editor.tabpane.TextItemsTable.studyGuidePages",
                    item.getStudyguidePageNumbers());
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, text.toString(), isSelected,
                    hasFocus, row, column);
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            return label;
        }

        private static void appendPages(StringBuffer text, String key, String pages) {
            if (pages != null && pages.length() > 0) {
                text.append("   ").append(java.text.MessageFormat.format(LocaleBundle.getText(key), pages));
            }
        }
    }

    /**
     * Shows and edits a description in an {@link HtmlEditorPane}.
     */
    private class DescriptionEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

        private final HtmlEditorPane pane = new HtmlEditorPane();

        DescriptionEditor() {
            pane.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 2));
        }

        public Object getCellEditorValue() {
            return pane.getDocument().getLength() == 0 ? null : pane.getText();
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                int column) {
            pane.setText("");
            pane.setDocument(pane.getEditorKit().createDefaultDocument());
            if (value != null) {
                pane.setText((String) value);
            }
            return pane;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            descriptionRenderer.setDocument(descriptionRenderer.getEditorKit().createDefaultDocument());
            if (value != null) {
                descriptionRenderer.setText((String) value);
            }
            descriptionRenderer.setBackground(isSelected ? table.getSelectionBackground() : Color.white);
            return descriptionRenderer;
        }
    }
}
