/*
 * Placeholder until its job, showing a book (issue 8), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.surface;

import java.util.*;

public class SurfaceManager {
    private static final String JOB = "showing a book (issue 8)";
    public SurfaceManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.editor.comp.PageItemComponent getRenderedComponent(sb.model.PageItem arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.editor.comp.PageItemComponent getRenderedComponent(sb.model.TextThingy arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.TableTopSurface getBookTableTopSurfaceFS() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.TableTopSurface getBookTableTopSurface() {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean isSGDoubleSided() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.TableTopSurface getSgTableTopSurface() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.TableTopSurface getSgTableTopSurfaceFS() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.StudyGuideSurface getStudyGuideSurface() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.StudyGuideSurface getStudyGuideSurfaceFS() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.BookletPageSurface getWestBookPageSurface() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.BookletPageSurface getEastBookPageSurface() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.editor.comp.PageItemComponent getRenderedComponent(sb.model.Idea arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.SurfaceTool getActiveTool() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.surface.Surface getSurfaceForPage(sb.model.Page arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.editor.comp.PageItemComponent getRenderedComponent(sb.model.Thingy arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setActiveTool(Object arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
