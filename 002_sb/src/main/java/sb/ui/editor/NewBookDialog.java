/*
 * Placeholder until its job, new book (issue 13), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor;

import java.util.*;

public class NewBookDialog extends javax.swing.JDialog {
    private static final String JOB = "new book (issue 13)";
    public NewBookDialog() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setDefaults(Map<String,Object> arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
