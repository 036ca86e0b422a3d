/*
 * Placeholder until its job, the editor window (issue 9), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor;

import java.util.*;

public class ViewModeToolbar extends javax.swing.JToolBar {
    private static final String JOB = "the editor window (issue 9)";
    public ViewModeToolbar() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.ViewModeToolbar.ViewMode getViewMode() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setViewMode(Object arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public enum ViewMode {
        ;
        public static Object /*type unconstrained*/ Book;
        public static Object /*type unconstrained*/ Both;
        public static Object /*type unconstrained*/ StudyGuide;
    }
}
