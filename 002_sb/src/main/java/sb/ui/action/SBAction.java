/*
 * Placeholder until its job, library browser (issue 5), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.action;

import java.util.*;

public class SBAction extends javax.swing.AbstractAction {
    private static final String JOB = "library browser (issue 5)";
    public SBAction() {
        throw new UnsupportedOperationException(JOB);
    }
    public void actionPerformed(java.awt.event.ActionEvent arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public String getActionKey() {
        throw new UnsupportedOperationException(JOB);
    }
    public void refreshLocale() {
        throw new UnsupportedOperationException(JOB);
    }
}
