/*
 * Placeholder until its job, registration window (issue 4), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.login;

import java.util.*;

public class LimitFrame extends javax.swing.JFrame {
    private static final String JOB = "registration window (issue 4)";
    public LimitFrame() {
        throw new UnsupportedOperationException(JOB);
    }
    public LimitFrame(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void showLoginPanel() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.model.User getSelectedUser() {
        throw new UnsupportedOperationException(JOB);
    }
    public void resetAsRegister() {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean isReader() {
        throw new UnsupportedOperationException(JOB);
    }
}
