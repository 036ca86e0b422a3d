/*
 * Placeholder until its job, showing a book (issue 8), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.surface;

import java.util.*;

public class SurfaceLinkManager {
    private static final String JOB = "showing a book (issue 8)";
    public SurfaceLinkManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public SurfaceLinkManager(Object arg0, sb.ui.surface.BookletPageSurface arg1) {
        throw new UnsupportedOperationException(JOB);
    }
}
