/*
 * Placeholder until its job, undo and redo (issue 12), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.undo.edits.replace;

import java.util.*;

public class ReplaceTextEdit extends javax.swing.undo.CompoundEdit {
    private static final String JOB = "undo and redo (issue 12)";
    public ReplaceTextEdit() {
        throw new UnsupportedOperationException(JOB);
    }
    public ReplaceTextEdit(String arg0, String arg1) {
        throw new UnsupportedOperationException(JOB);
    }
}
