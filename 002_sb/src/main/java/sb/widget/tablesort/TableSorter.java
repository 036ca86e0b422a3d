package sb.widget.tablesort;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted. Clicking a
 * column header of the table cycles that column through ascending,
 * descending and unsorted; with Ctrl held the column is added to the sort
 * keys instead of replacing them, with Shift the cycle runs backwards.
 * <p>
 * Order of the values of a column: empty values (<code>null</code>) first;
 * texts ignoring case; other values of one comparable kind (dates, numbers)
 * by their natural order; anything else by its text form.
 */
public class TableSorter extends AbstractTableModel {

    public static final int DESCENDING = -1;

    public static final int NOT_SORTED = 0;

    public static final int ASCENDING = 1;

    private final TableModel tableModel;

    private final List<int[]> sortingColumns = new ArrayList<int[]>();

    private JTableHeader tableHeader;

    private final MouseAdapter mouseListener = new HeaderClickListener();

    /** View row to model row, built on demand; null when out of date. */
    private int[] viewToModel;

    /**
     * @param tableModel
     *            the model whose rows are shown sorted
     */
    public TableSorter(TableModel tableModel) {
        this.tableModel = tableModel;
        tableModel.addTableModelListener(new ModelListener());
    }

    /**
     * Makes clicks on the given header change the sorting; the previous
     * header, if any, is released.
     */
    public void setTableHeader(JTableHeader tableHeader) {
        if (this.tableHeader != null) {
            this.tableHeader.removeMouseListener(mouseListener);
        }
        this.tableHeader = tableHeader;
        if (tableHeader != null) {
            tableHeader.addMouseListener(mouseListener);
        }
    }

    /**
     * @return {@link #ASCENDING}, {@link #DESCENDING} or {@link #NOT_SORTED}
     *         for the given model column
     */
    public int getSortingStatus(int column) {
        int[] key = findKey(column);
        return key == null ? NOT_SORTED : key[1];
    }

    /**
     * Sets the sorting of a model column. A column that was not sorted
     * becomes the last sort key.
     * 
     * @param status
     *            {@link #ASCENDING}, {@link #DESCENDING} or
     *            {@link #NOT_SORTED}
     */
    public void setSortingStatus(int column, int status) {
        int[] key = findKey(column);
        if (key != null) {
            sortingColumns.remove(key);
        }
        if (status != NOT_SORTED) {
            sortingColumns.add(new int[] { column, status });
        }
        sortingChanged();
    }

    /**
     * Removes all sort keys.
     */
    public void cancelSorting() {
        sortingColumns.clear();
        sortingChanged();
    }

    /**
     * @return the row of the underlying model shown at the given row
     */
    public int modelIndex(int viewIndex) {
        return getViewToModel()[viewIndex];
    }

    public int getRowCount() {
        return tableModel.getRowCount();
    }

    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return tableModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(modelIndex(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        tableModel.setValueAt(value, modelIndex(row), column);
    }

    private int[] findKey(int column) {
        for (int[] key : sortingColumns) {
            if (key[0] == column) {
                return key;
            }
        }
        return null;
    }

    private void sortingChanged() {
        viewToModel = null;
        fireTableDataChanged();
        if (tableHeader != null) {
            tableHeader.repaint();
        }
    }

    private int[] getViewToModel() {
        int rowCount = tableModel.getRowCount();
        if (viewToModel == null || viewToModel.length != rowCount) {
            Integer[] rows = new Integer[rowCount];
            for (int i = 0; i < rowCount; i++) {
                rows[i] = Integer.valueOf(i);
            }
            if (!sortingColumns.isEmpty()) {
                Arrays.sort(rows, new RowComparator());
            }
            int[] map = new int[rowCount];
            for (int i = 0; i < rowCount; i++) {
                map[i] = rows[i].intValue();
            }
            viewToModel = map;
        }
        return viewToModel;
    }

    /**
     * Compares two values of a column by the rules given in the class
     * comment.
     */
    @SuppressWarnings("unchecked")
    static int compareValues(Object o1, Object o2) {
        if (o1 == null) {
            return o2 == null ? 0 : -1;
        }
        if (o2 == null) {
            return 1;
        }
        if (o1 instanceof String && o2 instanceof String) {
            return ((String) o1).compareToIgnoreCase((String) o2);
        }
        if (o1 instanceof Comparable && o1.getClass().isInstance(o2)) {
            return ((Comparable<Object>) o1).compareTo(o2);
        }
        if (o2 instanceof Comparable && o2.getClass().isInstance(o1)) {
            return -((Comparable<Object>) o2).compareTo(o1);
        }
        return o1.toString().compareToIgnoreCase(o2.toString());
    }

    /**
     * Orders model rows by the sort keys, in the order the keys were set.
     */
    private class RowComparator implements java.util.Comparator<Integer> {

        public int compare(Integer row1, Integer row2) {
            for (int[] key : sortingColumns) {
                Object o1 = tableModel.getValueAt(row1.intValue(), key[0]);
                Object o2 = tableModel.getValueAt(row2.intValue(), key[0]);
                int comparison = compareValues(o1, o2);
                if (comparison != 0) {
                    return key[1] == DESCENDING ? -comparison : comparison;
                }
            }
            return row1.intValue() - row2.intValue();
        }
    }

    /**
     * Passes the changes of the underlying model on; the order of the rows
     * is worked out again when they are next read.
     */
    private class ModelListener implements TableModelListener {

        public void tableChanged(TableModelEvent e) {
            viewToModel = null;
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                sortingColumns.clear();
                fireTableChanged(new TableModelEvent(TableSorter.this, TableModelEvent.HEADER_ROW));
            } else if (sortingColumns.isEmpty()) {
                fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow(), e.getLastRow(),
                        e.getColumn(), e.getType()));
            } else {
                fireTableDataChanged();
            }
        }
    }

    /**
     * Changes the sorting when a column header is clicked with the left
     * button.
     */
    private class HeaderClickListener extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            JTableHeader header = (JTableHeader) e.getSource();
            TableColumnModel columnModel = header.getColumnModel();
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            if (viewColumn == -1) {
                return;
            }
            int column = columnModel.getColumn(viewColumn).getModelIndex();
            int status = getSortingStatus(column);
            if (!e.isControlDown()) {
                sortingColumns.clear();
            }
            // cycle NOT_SORTED -> ASCENDING -> DESCENDING -> NOT_SORTED,
            // or backwards with shift
            status = status + (e.isShiftDown() ? -1 : 1);
            status = (status + 4) % 3 - 1;
            setSortingStatus(column, status);
        }
    }
}
