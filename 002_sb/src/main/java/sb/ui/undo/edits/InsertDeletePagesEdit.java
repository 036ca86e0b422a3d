/*
 * Placeholder until its job, undo and redo (issue 12), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.undo.edits;

import java.util.*;

public class InsertDeletePagesEdit extends javax.swing.undo.AbstractUndoableEdit {
    private static final String JOB = "undo and redo (issue 12)";
    public InsertDeletePagesEdit() {
        throw new UnsupportedOperationException(JOB);
    }
    public InsertDeletePagesEdit(sb.ui.editor.Editor arg0, int arg1, int arg2, boolean arg3, boolean arg4, List<sb.model.ThingyRepeatPattern> arg5) {
        throw new UnsupportedOperationException(JOB);
    }
    public InsertDeletePagesEdit(sb.ui.editor.Editor arg0, int arg1, int arg2, boolean arg3, boolean arg4, Object arg5) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setDeletedPages(List<sb.model.Page> arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
