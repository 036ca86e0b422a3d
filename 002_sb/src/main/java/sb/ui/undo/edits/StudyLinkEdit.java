/*
 * Placeholder until its job, undo and redo (issue 12), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.undo.edits;

import java.util.*;

public class StudyLinkEdit extends javax.swing.undo.AbstractUndoableEdit {
    private static final String JOB = "undo and redo (issue 12)";
    public StudyLinkEdit() {
        throw new UnsupportedOperationException(JOB);
    }
    public StudyLinkEdit(sb.ui.editor.Editor arg0, sb.model.PageItem arg1, sb.model.PageItem arg2, boolean arg3) {
        throw new UnsupportedOperationException(JOB);
    }
}
