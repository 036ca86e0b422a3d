/*
 * Placeholder until its job, the editor window (issue 9), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor;

import java.util.*;

public class StatusBar extends javax.swing.JPanel {
    private static final String JOB = "the editor window (issue 9)";
    public StatusBar() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setNrOfPages(String arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void mouseMoved(java.awt.event.MouseEvent arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
