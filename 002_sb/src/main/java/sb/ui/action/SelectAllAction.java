/*
 * Placeholder until its job, text editing (issue 11), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.action;

import java.util.*;

public class SelectAllAction extends sb.ui.action.SBAction {
    private static final String JOB = "text editing (issue 11)";
    public SelectAllAction() {
        throw new UnsupportedOperationException(JOB);
    }
    public SelectAllAction(sb.ui.editor.Editor arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
