/*
 * Placeholder until its job, objects on the page (issue 10), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor;

import java.util.*;

public class ShowMediaPlayerAction extends sb.ui.action.SBAction {
    private static final String JOB = "objects on the page (issue 10)";
    public ShowMediaPlayerAction() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setClip(sb.model.MediaThingy arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
