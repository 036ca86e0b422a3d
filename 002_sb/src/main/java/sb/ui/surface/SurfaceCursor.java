/*
 * Placeholder until its job, objects on the page (issue 10), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.surface;

import java.util.*;

public class SurfaceCursor {
    private static final String JOB = "objects on the page (issue 10)";
    public SurfaceCursor() {
        throw new UnsupportedOperationException(JOB);
    }
    public static java.awt.Cursor HELP_CURSOR;
    public static java.awt.Cursor INVALID_CURSOR;
    public static void setHandCursor(java.awt.Component arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
