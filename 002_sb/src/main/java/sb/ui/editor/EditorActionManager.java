/*
 * Placeholder until its job, the editor window (issue 9), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor;

import java.util.*;

public class EditorActionManager {
    private static final String JOB = "the editor window (issue 9)";
    public EditorActionManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.ShowMediaPlayerAction getShowMediaPlayerAction() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.action.SBAction getNextBookPage() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.action.SBAction getNextStudyGuidePage() {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.Action getCopy() {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.Action getCut() {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.Action getPaste() {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.Action getLeftAlign() {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.Action getRightAlign() {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.Action getCenterAlign() {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.Action getJustifyAlign() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setAlign(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.action.SBAction getAbout() {
        throw new UnsupportedOperationException(JOB);
    }
}
