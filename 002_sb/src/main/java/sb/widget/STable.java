/*
 * Placeholder until its job, library browser (issue 5), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.widget;

import java.util.*;

public class STable extends javax.swing.JTable {
    private static final String JOB = "library browser (issue 5)";
    public STable() {
        throw new UnsupportedOperationException(JOB);
    }
    public STable(Locale arg0, sb.widget.tablesort.TableSorter arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public STable(Locale arg0, Object arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public static class DateRenderer extends javax.swing.table.DefaultTableCellRenderer {
        public DateRenderer() {
            throw new UnsupportedOperationException(JOB);
        }
    }
}
