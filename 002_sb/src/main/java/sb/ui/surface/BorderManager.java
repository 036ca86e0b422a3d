/*
 * Placeholder until its job, showing a book (issue 8), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.surface;

import java.util.*;

public class BorderManager {
    private static final String JOB = "showing a book (issue 8)";
    public BorderManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public static javax.swing.ImageIcon STUDY_LINK_ICON;
    public boolean isStudyLinkPoint(java.awt.Point arg0, sb.model.PageItem arg1) {
        throw new UnsupportedOperationException(JOB);
    }
}
