/*
 * Placeholder until its job, options (issue 15), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.action;

import java.util.*;

public class OptionsAction extends sb.ui.action.SBAction {
    private static final String JOB = "options (issue 15)";
    public OptionsAction() {
        throw new UnsupportedOperationException(JOB);
    }
    public OptionsAction(sb.ui.editor.Editor arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
