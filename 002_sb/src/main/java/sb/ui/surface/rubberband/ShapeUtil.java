/*
 * Placeholder until its job, showing a book (issue 8), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.surface.rubberband;

import java.util.*;

public class ShapeUtil {
    private static final String JOB = "showing a book (issue 8)";
    public ShapeUtil() {
        throw new UnsupportedOperationException(JOB);
    }
    public static sb.ui.surface.rubberband.ShapeUtil get(java.awt.Shape arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void set(java.awt.Shape arg0, java.awt.Rectangle arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public java.awt.Shape create() {
        throw new UnsupportedOperationException(JOB);
    }
    public void set(java.awt.Shape arg0, java.awt.geom.Rectangle2D arg1) {
        throw new UnsupportedOperationException(JOB);
    }
}
