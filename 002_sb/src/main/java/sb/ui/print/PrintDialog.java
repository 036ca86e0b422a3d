/*
 * Placeholder until its job, printing (issue 14), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.print;

import java.util.*;

public class PrintDialog extends javax.swing.JDialog {
    private static final String JOB = "printing (issue 14)";
    public PrintDialog() {
        throw new UnsupportedOperationException(JOB);
    }
    public PrintDialog(sb.ui.lb.LibraryBrowser arg0, sb.ui.editor.Editor arg1, sb.model.Selnovik arg2) {
        throw new UnsupportedOperationException(JOB);
    }
    public void refreshPrinters() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setBook(sb.model.Selnovik arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
