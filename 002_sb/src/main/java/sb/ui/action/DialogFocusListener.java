/*
 * Placeholder until its job, objects on the page (issue 10), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.action;

import java.util.*;

public class DialogFocusListener extends java.awt.event.FocusAdapter {
    private static final String JOB = "objects on the page (issue 10)";
    public DialogFocusListener() {
        throw new UnsupportedOperationException(JOB);
    }
    public DialogFocusListener(java.awt.Window arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
