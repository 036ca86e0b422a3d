/*
 * Placeholder until its job, pattern view (issue 13), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor.patternview;

import java.util.*;

public class PatternViewModel {
    private static final String JOB = "pattern view (issue 13)";
    public PatternViewModel() {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean setActivePageItem(sb.model.PageItem arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void fireModelChanged() {
        throw new UnsupportedOperationException(JOB);
    }
}
