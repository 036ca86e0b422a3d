/*
 * Placeholder until its job, book setup (issue 13), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor;

import java.util.*;

public class BookSetupDialog extends javax.swing.JDialog {
    private static final String JOB = "book setup (issue 13)";
    public BookSetupDialog() {
        throw new UnsupportedOperationException(JOB);
    }
    public void restoreDefault() {
        throw new UnsupportedOperationException(JOB);
    }
}
