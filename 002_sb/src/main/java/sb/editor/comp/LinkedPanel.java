/*
 * Placeholder until its job, showing a book (issue 8), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.editor.comp;

import java.util.*;

public class LinkedPanel extends javax.swing.JPanel {
    private static final String JOB = "showing a book (issue 8)";
    public LinkedPanel() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.Surface getSurface() {
        throw new UnsupportedOperationException(JOB);
    }
}
