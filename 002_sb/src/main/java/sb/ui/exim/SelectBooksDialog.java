/*
 * Placeholder until its job, book import and export (issue 6), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.exim;

import java.util.*;

public class SelectBooksDialog extends javax.swing.JDialog {
    private static final String JOB = "book import and export (issue 6)";
    public SelectBooksDialog() {
        throw new UnsupportedOperationException(JOB);
    }
    public SelectBooksDialog(sb.ui.lb.LibraryBrowser arg0, List<sb.ui.exim.ImportItem> arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public int getChoice() {
        throw new UnsupportedOperationException(JOB);
    }
    public Collection<? extends sb.ui.exim.ImportItem> getBookSelections() {
        throw new UnsupportedOperationException(JOB);
    }
}
