/*
 * Placeholder until its job, undo and redo (issue 12), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.undo.edits;

import java.util.*;

public class InsertDeletePageEdit extends javax.swing.undo.AbstractUndoableEdit {
    private static final String JOB = "undo and redo (issue 12)";
    public InsertDeletePageEdit() {
        throw new UnsupportedOperationException(JOB);
    }
    public InsertDeletePageEdit(sb.ui.editor.Editor arg0, sb.model.Page arg1, boolean arg2, List<sb.model.ThingyRepeatPattern> arg3) {
        throw new UnsupportedOperationException(JOB);
    }
    public InsertDeletePageEdit(sb.ui.editor.Editor arg0, sb.model.Page arg1, boolean arg2, Object arg3) {
        throw new UnsupportedOperationException(JOB);
    }
}
