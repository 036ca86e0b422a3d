/*
 * Placeholder until its job, objects on the page (issue 10), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.surface.rubberband;

import java.util.*;

public class RubberBandManager {
    private static final String JOB = "objects on the page (issue 10)";
    public RubberBandManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public void cancelRubberBanding() {
        throw new UnsupportedOperationException(JOB);
    }
}
