/*
 * Placeholder until its job, options (issue 15), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor.updates;

import java.util.*;

public class UpdatesPanel extends javax.swing.JPanel {
    private static final String JOB = "options (issue 15)";
    public UpdatesPanel() {
        throw new UnsupportedOperationException(JOB);
    }
    public UpdatesPanel(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.JCheckBox getEnableUpdates() {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.JComboBox getCheckInterval() {
        throw new UnsupportedOperationException(JOB);
    }
    public void init() {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.JButton getUpdateButton() {
        throw new UnsupportedOperationException(JOB);
    }
}
