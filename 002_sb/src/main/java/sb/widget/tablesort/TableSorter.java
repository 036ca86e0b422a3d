/*
 * Placeholder until its job, library browser (issue 5), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.widget.tablesort;

import java.util.*;

public class TableSorter extends javax.swing.table.AbstractTableModel {
    private static final String JOB = "library browser (issue 5)";
    public TableSorter() {
        throw new UnsupportedOperationException(JOB);
    }
    public TableSorter(sb.widget.STableModel arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public String getValueAt(int arg0, int arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setSortingStatus(int arg0, int arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public int getRowCount() {
        throw new UnsupportedOperationException(JOB);
    }
    public int getSortingStatus(int arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setTableHeader(javax.swing.table.JTableHeader arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public int getColumnCount() {
        throw new UnsupportedOperationException(JOB);
    }
}
