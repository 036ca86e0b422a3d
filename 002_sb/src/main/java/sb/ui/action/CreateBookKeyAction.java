/*
 * Placeholder until its job, book keys (issue 7), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.action;

import java.util.*;

public class CreateBookKeyAction extends sb.ui.action.SBAction {
    private static final String JOB = "book keys (issue 7)";
    public CreateBookKeyAction() {
        throw new UnsupportedOperationException(JOB);
    }
    public CreateBookKeyAction(sb.ui.editor.Editor arg0, sb.ui.lb.LibraryBrowser arg1) {
        throw new UnsupportedOperationException(JOB);
    }
}
