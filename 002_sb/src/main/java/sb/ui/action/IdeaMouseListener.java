/*
 * Placeholder until its job, objects on the page (issue 10), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.action;

import java.util.*;

public class IdeaMouseListener extends java.awt.event.MouseAdapter {
    private static final String JOB = "objects on the page (issue 10)";
    public IdeaMouseListener() {
        throw new UnsupportedOperationException(JOB);
    }
    public IdeaMouseListener(sb.ui.editor.Editor arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
