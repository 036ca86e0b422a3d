/*
 * Placeholder until its job, showing a book (issue 8), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.surface;

import java.util.*;

public abstract class SwingSurface extends javax.swing.JLayeredPane implements sb.ui.surface.Surface {
    private static final String JOB = "showing a book (issue 8)";
    public SwingSurface() {
        throw new UnsupportedOperationException(JOB);
    }
    public void mouseMove(java.awt.event.MouseEvent arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.BorderManager getBorderManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public static Object getFocusObject() {
        throw new UnsupportedOperationException(JOB);
    }
}
