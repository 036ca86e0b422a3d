/*
 * Placeholder until its job, showing a book (issue 8), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.surface;

import java.util.*;

public class StudyGuideSurface extends sb.ui.surface.SwingSurface {
    private static final String JOB = "showing a book (issue 8)";
    public StudyGuideSurface() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.rubberband.RubberBandManager getRubberBandManager() {
        throw new UnsupportedOperationException(JOB);
    }
}
