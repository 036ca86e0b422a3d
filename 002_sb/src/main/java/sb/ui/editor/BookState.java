/*
 * Placeholder until its job, showing a book (issue 8), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor;

import java.util.*;

public class BookState {
    private static final String JOB = "showing a book (issue 8)";
    public BookState() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.BookletState getStudyGuideState() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.editor.BookletState getContentState() {
        throw new UnsupportedOperationException(JOB);
    }
}
