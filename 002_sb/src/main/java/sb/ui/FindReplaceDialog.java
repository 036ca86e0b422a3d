/*
 * Placeholder until its job, find and replace (issue 11), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui;

import java.util.*;

public class FindReplaceDialog extends javax.swing.JDialog {
    private static final String JOB = "find and replace (issue 11)";
    public FindReplaceDialog() {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean getAllInBook() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setAllInBook(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.FindReplaceDialog.State getDialogState() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setDialogState(Object arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public String getFindWord() {
        throw new UnsupportedOperationException(JOB);
    }
    public String getReplaceWord() {
        throw new UnsupportedOperationException(JOB);
    }
    public enum State {
        MAJOR_CHANGE, MINOR_CHANGE;
        public static Object /*type unconstrained*/ UNCHANGED;
    }
}
