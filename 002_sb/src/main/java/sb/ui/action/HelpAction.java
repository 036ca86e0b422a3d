/*
 * Placeholder until its job, library browser (issue 5), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.action;

import java.util.*;

public class HelpAction extends sb.ui.action.SBAction {
    private static final String JOB = "library browser (issue 5)";
    public HelpAction() {
        throw new UnsupportedOperationException(JOB);
    }
}
