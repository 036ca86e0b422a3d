/*
 * Placeholder until its job, text editing (issue 11), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor.tabpane;

import java.util.*;

public class WeblinkTabPane extends sb.ui.editor.tabpane.TextItemsTable {
    private static final String JOB = "text editing (issue 11)";
    public WeblinkTabPane() {
        throw new UnsupportedOperationException(JOB);
    }
}
