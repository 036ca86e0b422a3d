/*
 * Placeholder until its job, new book (issue 13), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.action;

import java.util.*;

public class NewBookAction extends sb.ui.action.SBAction {
    private static final String JOB = "new book (issue 13)";
    public NewBookAction() {
        throw new UnsupportedOperationException(JOB);
    }
    public NewBookAction(sb.ui.editor.Editor arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
