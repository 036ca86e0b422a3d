/*
 * Placeholder until its job, software updates (issue 16), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor.updates;

import java.util.*;

public class ConfirmDownloadPanel extends javax.swing.JPanel {
    private static final String JOB = "software updates (issue 16)";
    public ConfirmDownloadPanel() {
        throw new UnsupportedOperationException(JOB);
    }
    public ConfirmDownloadPanel(java.awt.Component arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException(JOB);
    }
    public String getFilter() {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean isDontCheckAtStart() {
        throw new UnsupportedOperationException(JOB);
    }
    public long calculateDownloadSize() {
        throw new UnsupportedOperationException(JOB);
    }
}
