/*
 * Placeholder until its job, cut, copy and paste (issue 12), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.cutpaste;

import java.util.*;

public class PasteHandler {
    private static final String JOB = "cut, copy and paste (issue 12)";
    public PasteHandler() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setPasteSurface(sb.ui.surface.BookletPageSurface arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setPasteSurface(sb.ui.surface.Surface arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void resetLocations() {
        throw new UnsupportedOperationException(JOB);
    }
}
