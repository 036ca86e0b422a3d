/*
 * Placeholder until its job, undo and redo (issue 12), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.undo.edits.link;

import java.util.*;

public class UnlinkByDelete extends javax.swing.undo.CompoundEdit {
    private static final String JOB = "undo and redo (issue 12)";
    public UnlinkByDelete() {
        throw new UnsupportedOperationException(JOB);
    }
}
