/*
 * Placeholder until its job, full screen (issue 13), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor;

import java.util.*;

public class FullScreenWindow extends javax.swing.JWindow {
    private static final String JOB = "full screen (issue 13)";
    public FullScreenWindow() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.toolbar.BookNavigationToolBar getToolbar() {
        throw new UnsupportedOperationException(JOB);
    }
}
