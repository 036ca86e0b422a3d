/*
 * Placeholder until its job, undo and redo (issue 12), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.undo.edits.link;

import java.util.*;

public class LinkUnlinkTextboxEdit extends javax.swing.undo.AbstractUndoableEdit {
    private static final String JOB = "undo and redo (issue 12)";
    public LinkUnlinkTextboxEdit() {
        throw new UnsupportedOperationException(JOB);
    }
    public LinkUnlinkTextboxEdit(sb.ui.editor.Editor arg0, sb.model.TextThingy[] arg1, boolean arg2) {
        throw new UnsupportedOperationException(JOB);
    }
}
