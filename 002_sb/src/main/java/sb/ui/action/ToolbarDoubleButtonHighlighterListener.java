/*
 * Placeholder until its job, the editor window (issue 9), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.action;

import java.util.*;

public class ToolbarDoubleButtonHighlighterListener extends java.awt.event.MouseAdapter {
    private static final String JOB = "the editor window (issue 9)";
    public ToolbarDoubleButtonHighlighterListener() {
        throw new UnsupportedOperationException(JOB);
    }
    public ToolbarDoubleButtonHighlighterListener(javax.swing.AbstractButton arg0, javax.swing.JButton arg1) {
        throw new UnsupportedOperationException(JOB);
    }
}
