/*
 * Placeholder until its job, undo and redo (issue 12), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.undo;

import java.util.*;

public class EditorUndoManager {
    private static final String JOB = "undo and redo (issue 12)";
    public EditorUndoManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.ui.undo.BookUndoManager getActiveManager() {
        throw new UnsupportedOperationException(JOB);
    }
}
