/*
 * Placeholder until its job, showing a book (issue 8), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.surface;

import java.util.*;

public class Renderer {
    private static final String JOB = "showing a book (issue 8)";
    public Renderer() {
        throw new UnsupportedOperationException(JOB);
    }
    public Renderer(Object arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public static void setTableTopPages(sb.model.Booklet arg0, int arg1, sb.ui.surface.TableTopSurface arg2) {
        throw new UnsupportedOperationException(JOB);
    }
    public void renderPagePair(sb.model.Booklet arg0, sb.ui.editor.BookletState arg1, int arg2, sb.ui.surface.TableTopSurface arg3) {
        throw new UnsupportedOperationException(JOB);
    }
    public void renderTableTop(sb.ui.surface.TableTopSurface arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void render(sb.model.Booklet arg0, sb.ui.editor.BookletState arg1, sb.ui.surface.TableTopSurface arg2) {
        throw new UnsupportedOperationException(JOB);
    }
    public void renderStudyGuidePage(sb.model.Page arg0, sb.ui.surface.StudyGuideSurface arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public void renderBookPage(sb.model.Booklet arg0, sb.ui.editor.BookletState arg1, int arg2, sb.ui.surface.TableTopSurface arg3) {
        throw new UnsupportedOperationException(JOB);
    }
}
