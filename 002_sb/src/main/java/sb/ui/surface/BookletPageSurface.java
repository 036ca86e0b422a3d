/*
 * Placeholder until its job, showing a book (issue 8), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.surface;

import java.util.*;

public class BookletPageSurface extends sb.ui.surface.SwingSurface {
    private static final String JOB = "showing a book (issue 8)";
    public BookletPageSurface() {
        throw new UnsupportedOperationException(JOB);
    }
    public static sb.model.Layout LAYOUT_UK;
    public static sb.model.Layout LAYOUT_US;
    public sb.ui.surface.TableTopSurface getTableTopSurface() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setLinkManager(sb.ui.surface.SurfaceLinkManager arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setMarginsVisible(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setShowBoundaries(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.rubberband.RubberBandManager getRubberBandManager() {
        throw new UnsupportedOperationException(JOB);
    }
}
