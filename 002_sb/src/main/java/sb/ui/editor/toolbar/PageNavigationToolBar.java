/*
 * Placeholder until its job, the editor window (issue 9), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor.toolbar;

import java.util.*;

public class PageNavigationToolBar extends sb.ui.editor.toolbar.BookNavigationToolBar {
    private static final String JOB = "the editor window (issue 9)";
    public PageNavigationToolBar() {
        throw new UnsupportedOperationException(JOB);
    }
}
