/*
 * Placeholder until its job, the editor window (issue 9), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor;

import java.util.*;

public class EditorMenuBar extends javax.swing.JMenuBar {
    private static final String JOB = "the editor window (issue 9)";
    public EditorMenuBar() {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.JCheckBoxMenuItem getIdeasViewMenuItem() {
        throw new UnsupportedOperationException(JOB);
    }
}
