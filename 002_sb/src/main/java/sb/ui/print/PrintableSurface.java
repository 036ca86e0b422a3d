/*
 * Placeholder until its job, printing (issue 14), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.print;

import java.util.*;

public class PrintableSurface extends sb.ui.surface.SwingSurface {
    private static final String JOB = "printing (issue 14)";
    public PrintableSurface() {
        throw new UnsupportedOperationException(JOB);
    }
}
