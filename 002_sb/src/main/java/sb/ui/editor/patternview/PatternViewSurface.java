/*
 * Placeholder until its job, pattern view (issue 13), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor.patternview;

import java.util.*;

public class PatternViewSurface extends sb.ui.surface.SwingSurface {
    private static final String JOB = "pattern view (issue 13)";
    public PatternViewSurface() {
        throw new UnsupportedOperationException(JOB);
    }
}
