/*
 * Placeholder until its job, objects on the page (issue 10), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.surface;

import java.util.*;

public enum SurfaceTool {
    INSERT_IDEA, INSERT_TEXT, INSERT_IMAGE, INSERT_LINE, INSERT_RECTANGLE, INSERT_OVAL, INSERT_AUDIO, INSERT_VIDEO;
    private static final String JOB = "objects on the page (issue 10)";
    public static Object /*type unconstrained*/ STUDY_LINK;
}
