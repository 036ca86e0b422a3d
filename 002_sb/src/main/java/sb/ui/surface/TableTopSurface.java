/*
 * Placeholder until its job, showing a book (issue 8), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.surface;

import java.util.*;

public class TableTopSurface extends sb.ui.surface.SwingSurface {
    private static final String JOB = "showing a book (issue 8)";
    public TableTopSurface() {
        throw new UnsupportedOperationException(JOB);
    }
    public TableTopSurface(Object arg0, sb.model.Page arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setShowBoundaries(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setZoomFactor(double arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void reloadAndRepaintMotif(String arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.BookletPageSurface getWestBookPageSurface() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.BookletPageSurface getEastBookPageSurface() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setBooklet(sb.model.Booklet arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void fitBookSize(float arg0, float arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.BookletPageSurface getOpposingSurface(sb.ui.surface.BookletPageSurface arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.rubberband.RubberBandManager getRubberBandManager() {
        throw new UnsupportedOperationException(JOB);
    }
}
