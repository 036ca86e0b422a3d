/*
 * Placeholder until its job, undo and redo (issue 12), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.undo;

import java.util.*;

public class BookUndoManager extends javax.swing.undo.UndoManager {
    private static final String JOB = "undo and redo (issue 12)";
    public BookUndoManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public Collection<? extends javax.swing.undo.UndoableEdit> getCache() {
        throw new UnsupportedOperationException(JOB);
    }
    public void clearCache() {
        throw new UnsupportedOperationException(JOB);
    }
}
