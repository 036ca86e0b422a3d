/*
 * Placeholder until its job, the editor window (issue 9), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.action;

import java.util.*;

public class ExitFromEditMenubarListener implements java.awt.event.ActionListener {
    private static final String JOB = "the editor window (issue 9)";
    public ExitFromEditMenubarListener() {
        throw new UnsupportedOperationException(JOB);
    }
    public ExitFromEditMenubarListener(sb.ui.editor.Editor arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void actionPerformed(java.awt.event.ActionEvent arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
