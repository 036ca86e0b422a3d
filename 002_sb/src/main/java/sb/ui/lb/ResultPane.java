/*
 * Shows the books found by a search in a sortable table, where the ResultPaneModel is wrapped by a
 * TableSorter and the table displays the sorter. Row lookups read column 14 through the sorter as
 * the book code, so view row indexes match sorted order. At construction, the widths, visibility
 * and order of the columns come from the active user's ColumnSettings; close() writes them back in
 * a DAO transaction. A width of 0 marks a hidden column. The header shows tooltips only for
 * truncated titles and lets the user choose columns, and drops are accepted by both the table and
 * its scroll pane.
 */
package sb.ui.lb;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.datatransfer.BasicSBDropHandler;
import sb.datatransfer.SefTransferHandler;
import sb.model.ColumnSetting;
import sb.model.SelnovikUser;
import sb.ui.editor.BookLabel;
import sb.util.bundle.LocaleBundle;
import sb.widget.STable;
import sb.widget.WidgetManager;
import sb.widget.tablesort.SortedTable;
import sb.widget.tablesort.TableSorter;

/**
 * The {@code ResultPane} class displays a list of books matching a query,
 * backed by a {@link ResultPaneModel}. Users can choose from the column
 * headers which columns are shown. The column widths and positions are
 * persisted in the database ({@link sb.model.ColumnSetting}).
 */
class ResultPane extends JPanel {

    /**
     * Supplies the action manager, listeners, drag handler and model with their link back to the
     * library browser.
     */
    private final LibraryBrowser browser;

    private final ResultPaneModel resultPaneModel;
    private final TableSorter sortedModel;
    private final SortedTable table;

    /**
     * The JTable may be dragged, and may thus use the SEF TransferHandler.
     */
    ResultPane(LibraryBrowser browser) {
        this.browser = browser;

        // The sorter must wrap the model and the table must display the sorter, because every row
        // index below is passed straight to sortedModel.
        resultPaneModel = new ResultPaneModel(browser);
        sortedModel = new TableSorter(resultPaneModel);
        table = new SortedTable(sortedModel);
        table.setDefaultRenderer(String.class, new ResultPaneRenderer());
        table.setDefaultRenderer(Date.class, new STable.DateRenderer());
        // Must run before init(), which copies each header value into the tooltip map.
        setTableHeaderValues();
        sortedModel.setTableHeader(table.getTableHeader());

        // Columns must exist and be labelled before layoutColumns() applies the user's stored
        // widths and order to them.
        init();
        layoutColumns();
    }

    private void setTableHeaderValues() {
        Enumeration<TableColumn> e = table.getColumnModel().getColumns();
        while (e.hasMoreElements()) {
            TableColumn tableColumn = e.nextElement();
            // The column identifier doubles as the bundle key, so every identifier must be a
            // String.
            tableColumn.setHeaderValue(LocaleBundle.loadText((String) tableColumn.getIdentifier()));
        }
    }

    /**
     * Returns the currently selected bookCode.
     */
    String getSelectedBookCode() {
        // The table's model is the sorter, so this view row can be passed to sortedModel
        // unchanged; -1 means nothing is selected.
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return null;
        } else {
            // Column 14 is a model column index, so dragging columns in the view does not change
            // which value is read here.
            return (String) sortedModel.getValueAt(selectedRow, 14);
        }
    }

    /**
     * Return a collection of all selected rows' bookCodes.
     */
    public Collection<String> getSelectedBookCodes() {
        // An empty selection gives an empty list; codes follow the ascending row order of
        // getSelectedRows().
        int[] rows = table.getSelectedRows();
        List<String> result = new LinkedList<String>();
        for (int row : rows) {
            String bookCode = (String) sortedModel.getValueAt(row, 14);
            result.add(bookCode);
        }
        return result;
    }

    boolean isColumnVisible(String colId) {
        // A hidden column is one of width 0, so any positive width counts as visible.
        return getTableColumn(colId).getWidth() > 0;
    }

    /**
     * Looks up the table column with the given identifier.
     */
    private TableColumn getTableColumn(String columnIdentifier) {
        TableColumnModel tcm = table.getColumnModel();
        // getColumnIndex throws IllegalArgumentException for an identifier that is not in the
        // column model.
        int colIndex = tcm.getColumnIndex(columnIdentifier);
        return tcm.getColumn(colIndex);
    }

    /**
     * Set the visibility of the column in question. This method does not change
     * the order, only the width, min, max, preferred, resizable properties of
     * the column.
     */
    void setColumnVisible(String columnId, boolean visible) {
        // Returning early keeps a visible column's user-sized width from being reset to the
        // default 150.
        if (visible == isColumnVisible(columnId)) {
            return;
        }

        TableColumn tc = getTableColumn(columnId);

        if (visible == true) {
            // The maximum is raised first so the minimum and widths that follow are not clamped to
            // a hidden column's maximum of 0.
            tc.setMaxWidth(600);
            tc.setMinWidth(50);
            tc.setPreferredWidth(150);
            tc.setWidth(150);
            tc.setResizable(true);
        } else {
            // With the maximum dropped to 0 first, the column cannot be widened again, and
            // resizing is turned off so the user cannot drag it open.
            tc.setMaxWidth(0);
            tc.setMinWidth(0);
            tc.setPreferredWidth(0);
            tc.setWidth(0);
            tc.setResizable(false);
        }
    }

    void close() {
        // Column state is saved before the model is cleared.
        updateColParms();
        resultPaneModel.clear();
    }

    /**
     * Update the user's column widths and positions in the database.
     */
    private void updateColParms() {
        // The settings edited below belong to the active user, so they are saved when the
        // transaction commits.
        SelnovikUser user = UserManager.getActiveUser();

        DaoManager.startTransaction();

        // attach the user to the current transaction
        DaoManager.getUserDao().makePersistent(user);

        TableColumnModel tcm = table.getColumnModel();
        // The stored position is the view index, and a hidden column stores width 0 so it stays
        // hidden next time; columns without a setting are skipped, so no new settings are created
        // here.
        for (int col = 0; col < tcm.getColumnCount(); col++) {
            TableColumn tc = tcm.getColumn(col);
            String colId = (String) tc.getIdentifier();
            ColumnSetting setting = (ColumnSetting) user.getColumnSettings().get(colId);
            if (setting != null) {
                setting.setPosition(col);
                setting.setWidth(tc.getWidth());
            }
        }
        DaoManager.commitTransaction();
    }

    private void init() {
        table.setAutoCreateColumnsFromModel(true);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // With auto-resize off, stored widths are kept as given and the table scrolls horizontally
        // instead of squeezing columns.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setGridColor(new Color(241, 239, 226));    // Not too dark, not too light

        // ENTER opens the book
        table.getActionMap().put("_enterKeyHit", browser.getActionManager().getOpenAction());
        // Binding in the ancestor map makes ENTER work while focus is on the table or on a
        // component inside it.
        InputMap im = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "_enterKeyHit");

        setLayout(new BorderLayout());

        // Table 
        table.setModel(sortedModel);

        // One listener handles clicks, keys and selection changes for the table.
        TableListener tableListener = new TableListener(browser);
        table.addMouseListener(tableListener);
        table.addKeyListener(tableListener);
        ListSelectionModel lsm = table.getSelectionModel();
        lsm.addListSelectionListener(tableListener);

        final JTableHeader th = table.getTableHeader();
        ColumnHeaderToolTips tips = new ColumnHeaderToolTips();
        th.addMouseMotionListener(tips);
        th.addMouseListener(new ChooseColumnMouseAction(browser, th));

        // Add tool tips to the column headers.
        TableColumnModel tcm = table.getColumnModel();
        // Tips are keyed by the TableColumn object and hold the full header text set earlier by
        // setTableHeaderValues().
        for (Enumeration<TableColumn> en = tcm.getColumns(); en.hasMoreElements();) {
            TableColumn tc = en.nextElement();
            tips.setToolTip(tc, tc.getHeaderValue().toString());
        }

        JScrollPane scrollPane = WidgetManager.getScrollPane(table);
        scrollPane.setBorder(
                BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(4, 4, 4, 4)));
        add(scrollPane);

        // ****************************************************************
        // JTable Drag and Drop 
        // ****************************************************************
        SefTransferHandler sefTransferHandler = new SefTransferHandler(browser);
        BasicSBDropHandler dropHandler = new BasicSBDropHandler();

        table.setTransferHandler(sefTransferHandler);
        // Both drop targets share one handler, accept reference drops and are active at once.
        table.setDropTarget(new DropTarget(table, DnDConstants.ACTION_REFERENCE, dropHandler, true));

        // So we can drop into the scroll pane when the table is empty
        scrollPane.setTransferHandler(sefTransferHandler);
        scrollPane.setDropTarget(new DropTarget(scrollPane, DnDConstants.ACTION_REFERENCE, dropHandler, true));
    }

    /**
     * Runs two passes: first widths and visibility from each setting, then order by stored
     * position.
     */
    void layoutColumns() {
        // Set column widths as well as visibility
        TableColumnModel tcm = table.getColumnModel();
        SelnovikUser user = UserManager.getActiveUser();
        for (int i = 0; i < tcm.getColumnCount(); i++) {
            TableColumn tc = tcm.getColumn(i);
            String colId = (String) tc.getIdentifier();
            ColumnSetting setting = (ColumnSetting) user.getColumnSettings().get(colId);
            if (setting != null) {
                int width = setting.getWidth();
                // A stored width of 0 or less hides the column. Otherwise, for example, a width of
                // 120 gives min 25, max 480, preferred and actual 120, overriding the defaults
                // setColumnVisible(true) applied.
                boolean visible = width > 0;
                setColumnVisible(colId, visible);
                if (visible) {
                    tc.setMinWidth(25);
                    tc.setMaxWidth(width * 4);
                    tc.setPreferredWidth(width);
                    tc.setWidth(width);
                }
            }
        }

        // Order the columns
        for (int i = 0; i < tcm.getColumnCount(); i++) {
            List<ColumnSetting> columns = new ArrayList<ColumnSetting>(user.getColumnSettings().values());
            for (int j = 0; j < columns.size(); j++) {
                ColumnSetting column = columns.get(j);
                if (column.getPosition() == i) {
                    String colId = column.getName();
                    // The setting's name must match a column identifier, or getColumnIndex throws.
                    table.moveColumn(table.getColumnModel().getColumnIndex(colId), column.getPosition());
                }
            }
        }
    }

    void setSortingStatus(int column, int sortStatus) {
        // Passes straight through to the sorter.
        sortedModel.setSortingStatus(column, sortStatus);
    }

    ResultPaneModel getResultPaneModel() {
        return resultPaneModel;
    }

    public SortedTable getSortedTable() {
        return table;
    }

    // Implement Restorative Selection
    public void selectBook(String bookCode) {
        int count = sortedModel.getRowCount();
        for (int row = 0; row < count; row++) {
            if (bookCode.equals(sortedModel.getValueAt(row, 14))) {
                table.addRowSelectionInterval(row, row);
                break;
            }
        }
    }

    // Implement Restorative Selection
    // Select each given book and scroll it into view.
    public void selectBooks(Collection<String> selectedBookCodes) {
        // Each code triggers a full row scan, so the cost is codes times rows; each found row is
        // scrolled to, leaving the last match in view.
        int count = sortedModel.getRowCount();

        for (String selectBookCode : selectedBookCodes) {
            for (int row = 0; row < count; row++) {
                String bookCode = (String) sortedModel.getValueAt(row, 14);
                if (bookCode.equals(selectBookCode)) {
                    table.addRowSelectionInterval(row, row);
                    Rectangle rect = table.getCellRect(row, 0, true);
                    table.scrollRectToVisible(rect);
                    break;  // select the next bookCode
                }
            }
        }
    }

    // Implement Restorative Selection
    public void deselectBook(String bookCode) {
        // Removes only the first row whose code matches, leaving the rest of the selection as it
        // is.
        int count = sortedModel.getRowCount();
        for (int row = 0; row < count; row++) {
            if (bookCode.equals(sortedModel.getValueAt(row, 14))) {
                table.removeRowSelectionInterval(row, row);
                break;
            }
        }
    }

    /**
     * Returns the number of rows shown in the table.
     */
    public int getBookCount() {
        // The table's row count equals the sorter's, because the sorter is the table's model.
        return table.getRowCount();
    }

    /**
     * This feature shows the tool tip only if the text in the column header has
     * been truncated.
     */
    private static class ColumnHeaderToolTips extends MouseMotionAdapter {

        /**
         * Holds the column last under the mouse so the tooltip is recomputed only when the mouse
         * enters a different column.
         */
        private TableColumn curCol;
        private Map<TableColumn, String> tips = new HashMap<TableColumn, String>();

        public void setToolTip(TableColumn col, String tooltip) {
            if (tooltip == null) {
                tips.remove(col);
            } else {
                tips.put(col, tooltip);
            }
        }

        @Override
        public void mouseMoved(MouseEvent evt) {
            TableColumn col = null;

            // Select the header column
            JTableHeader header = (JTableHeader) evt.getSource();
            TableColumnModel colModel = header.getTable().getColumnModel();

            // Grab the current mouse position
            int vColIndex = colModel.getColumnIndexAtX(evt.getX());

            // Retrieve the text for the column so we can test it with the column width
            FontMetrics fm = header.getFontMetrics(header.getFont());
            int StringWidth = 0;
            int ColumnWidth = 0;

            // Outside every column the index is -1, so both widths stay 0 and col stays null. The
            // difference 0 then looks up tips.get(null), which finds nothing and clears the
            // tooltip.
            if (vColIndex >= 0) {
                StringWidth = fm.stringWidth(colModel.getColumn(vColIndex).getHeaderValue().toString());
                ColumnWidth = colModel.getColumn(vColIndex).getWidth();
                col = colModel.getColumn(vColIndex);
            }

            if (curCol == null || !curCol.equals(col)) {
                // Add a few pixels for margins
                if (ColumnWidth - StringWidth <= 2) {
                    header.setToolTipText(tips.get(col));
                } else {
                    header.setToolTipText(null);
                }
                curCol = col;
            }
        }
    }

    /**
     * Shows BookLabel values as an icon only and all other values as plain text.
     */
    public static class ResultPaneRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {

            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value instanceof BookLabel) {
                // Runs after super, which has already set the text from the value's toString(), so
                // the text is blanked here.
                setText("");
                BookLabel bookLabel = (BookLabel) value;
                setIcon(bookLabel.getIcon());
            } else {
                // Renderer components are reused across cells, so a previous cell's icon must be
                // cleared.
                setIcon(null);
            }

            return c;
        }
    }
}
