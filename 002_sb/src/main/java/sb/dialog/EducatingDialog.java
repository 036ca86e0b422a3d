/*
 * Placeholder until its job, text editing (issue 11), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.dialog;

import java.util.*;

public class EducatingDialog extends javax.swing.JDialog {
    private static final String JOB = "text editing (issue 11)";
    public EducatingDialog() {
        throw new UnsupportedOperationException(JOB);
    }
    public static void showMessage(sb.ui.editor.Editor arg0, String arg1, String arg2, String arg3, sb.model.SelnovikUser.Education arg4, boolean arg5) {
        throw new UnsupportedOperationException(JOB);
    }
}
