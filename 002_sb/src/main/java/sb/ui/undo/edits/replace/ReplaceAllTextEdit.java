/*
 * Placeholder until its job, undo and redo (issue 12), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.undo.edits.replace;

import java.util.*;

public class ReplaceAllTextEdit extends javax.swing.undo.CompoundEdit {
    private static final String JOB = "undo and redo (issue 12)";
    public ReplaceAllTextEdit() {
        throw new UnsupportedOperationException(JOB);
    }
    public ReplaceAllTextEdit(sb.ui.editor.Editor arg0, String arg1, String arg2, boolean arg3) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setReplaceWithEmpty(Map<Object,Integer> arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
