/*
 * Placeholder until its job, library browser (issue 5), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.widget;

import java.util.*;

public class STableModel extends javax.swing.table.AbstractTableModel {
    private static final String JOB = "library browser (issue 5)";
    public STableModel() {
        throw new UnsupportedOperationException(JOB);
    }
    public STableModel(String[] arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void clear() {
        throw new UnsupportedOperationException(JOB);
    }
    public void addRow(List<Object> arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public List<List<Object>> getData() {
        throw new UnsupportedOperationException(JOB);
    }
    public void removeRow(int arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public String[] getColumns() {
        throw new UnsupportedOperationException(JOB);
    }
    public void addRow(List<Object> arg0, boolean arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public Object getValueAt(int arg0, int arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public int getColumnCount() {
        throw new UnsupportedOperationException(JOB);
    }
    public int getRowCount() {
        throw new UnsupportedOperationException(JOB);
    }
}
