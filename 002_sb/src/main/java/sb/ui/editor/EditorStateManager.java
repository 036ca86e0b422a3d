/*
 * Placeholder until its job, the editor window (issue 9), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor;

import java.util.*;

public class EditorStateManager {
    private static final String JOB = "the editor window (issue 9)";
    public EditorStateManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setFormattingEnabled(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void configureUIState() {
        throw new UnsupportedOperationException(JOB);
    }
}
