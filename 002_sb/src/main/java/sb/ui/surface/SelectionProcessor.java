/*
 * Placeholder until its job, objects on the page (issue 10), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.surface;

import java.util.*;

public class SelectionProcessor {
    private static final String JOB = "objects on the page (issue 10)";
    public SelectionProcessor() {
        throw new UnsupportedOperationException(JOB);
    }
    public void processSelectionChange() {
        throw new UnsupportedOperationException(JOB);
    }
}
