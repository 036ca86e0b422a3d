/*
 * Placeholder until its job, showing a book (issue 8), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor;

import java.util.*;

public class BookletState {
    private static final String JOB = "showing a book (issue 8)";
    public BookletState() {
        throw new UnsupportedOperationException(JOB);
    }
    public BookletState(sb.model.Booklet arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public int getWestPageIndex() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setWestPageIndex(int arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setActivePage(sb.model.Page arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.model.Page getWestPage() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.model.Page getEastPage() {
        throw new UnsupportedOperationException(JOB);
    }
    public int getActivePageIndex() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.model.Page getActivePage() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setEastPage(sb.model.Page arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
