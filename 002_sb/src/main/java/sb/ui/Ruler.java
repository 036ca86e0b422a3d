/*
 * Placeholder until its job, showing a book (issue 8), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui;

import java.util.*;

public class Ruler extends javax.swing.JComponent {
    private static final String JOB = "showing a book (issue 8)";
    public Ruler() {
        throw new UnsupportedOperationException(JOB);
    }
    public static int inchToPixel(float arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public static float pixelToInch(int arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void mouseMoved(java.awt.event.MouseEvent arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
