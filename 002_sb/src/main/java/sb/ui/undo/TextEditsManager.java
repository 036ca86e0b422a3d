/*
 * Placeholder until its job, undo and redo (issue 12), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.undo;

import java.util.*;

public class TextEditsManager implements javax.swing.event.UndoableEditListener {
    private static final String JOB = "undo and redo (issue 12)";
    public TextEditsManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public static boolean ignoreComplexTextEdits;
    public static boolean ignoreDeleteEdits;
    public static boolean ignoreTextEdits;
    public void acceptChanges() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setCacheEdits(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public List<javax.swing.undo.UndoableEdit> getCached() {
        throw new UnsupportedOperationException(JOB);
    }
    public void updateContext(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void clearContent(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void updateOriginalContent() {
        throw new UnsupportedOperationException(JOB);
    }
    public void addOperation(Object arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setAttrsState(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void undoableEditHappened(javax.swing.event.UndoableEditEvent arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
