/*
 * Placeholder until its job, undo and redo (issue 12), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.undo.edits.replace;

import java.util.*;

public class TextItemReplaceEdit extends javax.swing.undo.AbstractUndoableEdit {
    private static final String JOB = "undo and redo (issue 12)";
    public TextItemReplaceEdit() {
        throw new UnsupportedOperationException(JOB);
    }
    public TextItemReplaceEdit(sb.ui.editor.Editor arg0, sb.model.TextItem arg1, String arg2) {
        throw new UnsupportedOperationException(JOB);
    }
}
