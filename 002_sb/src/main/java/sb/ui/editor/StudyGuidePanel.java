/*
 * Placeholder until its job, the editor window (issue 9), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor;

import java.util.*;

public class StudyGuidePanel extends javax.swing.JPanel {
    private static final String JOB = "the editor window (issue 9)";
    public StudyGuidePanel() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.toolbar.PageNavigationToolBar getNavigationToolBar() {
        throw new UnsupportedOperationException(JOB);
    }
    public void processUIState() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.StudyGuideSurface getStudyGuideSurface() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.Ruler getHorizontalRuler() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.Ruler getVerticalRuler() {
        throw new UnsupportedOperationException(JOB);
    }
}
