/*
 * Placeholder until its job, registration window (issue 4), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.login;

import java.util.*;

public class LimitDialog extends javax.swing.JDialog {
    private static final String JOB = "registration window (issue 4)";
    public LimitDialog() {
        throw new UnsupportedOperationException(JOB);
    }
    public static String[] getFilesToImport() {
        throw new UnsupportedOperationException(JOB);
    }
    public static void setFilesToImport(Object arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public static void setFilesToImport(String[] arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
