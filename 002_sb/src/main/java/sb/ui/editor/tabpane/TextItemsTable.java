/*
 * Placeholder until its job, text editing (issue 11), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor.tabpane;

import java.util.*;

public class TextItemsTable extends javax.swing.JTable {
    private static final String JOB = "text editing (issue 11)";
    public TextItemsTable() {
        throw new UnsupportedOperationException(JOB);
    }
    public int getRowsPerRecord() {
        throw new UnsupportedOperationException(JOB);
    }
    public void showKeywords() {
        throw new UnsupportedOperationException(JOB);
    }
    public void showWeblinks() {
        throw new UnsupportedOperationException(JOB);
    }
}
