package sb.widget;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model holding its rows as lists of values, one value per column.
 * The columns are named by identifiers (message keys).
 */
public class STableModel extends AbstractTableModel {

    private final String[] columns;

    private final List<List<Object>> data = new ArrayList<List<Object>>();

    /**
     * @param columnIds
     *            the identifiers of the columns, in model order
     */
    public STableModel(String[] columnIds) {
        columns = columnIds.clone();
    }

    /**
     * @return the rows of the model; changes to this list must be followed by
     *         a change event
     */
    public List<List<Object>> getData() {
        return data;
    }

    /**
     * @return the column identifiers
     */
    public String[] getColumns() {
        return columns.clone();
    }

    /**
     * Adds a row at the end and notifies the listeners.
     */
    public void addRow(List<Object> row) {
        addRow(row, true);
    }

    /**
     * Adds a row at the end.
     * 
     * @param notify
     *            whether the listeners are told of the new row; if not, the
     *            caller fires a change event later
     */
    public void addRow(List<Object> row, boolean notify) {
        data.add(row);
        if (notify) {
            int index = data.size() - 1;
            fireTableRowsInserted(index, index);
        }
    }

    public void removeRow(int index) {
        data.remove(index);
        fireTableRowsDeleted(index, index);
    }

    /**
     * Removes all rows.
     */
    public void clear() {
        data.clear();
        fireTableDataChanged();
    }

    public int getRowCount() {
        return data.size();
    }

    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int column) {
        return columns[column];
    }

    public Object getValueAt(int row, int column) {
        return data.get(row).get(column);
    }
}
