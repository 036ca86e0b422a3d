/*
 * Placeholder until its job, cut, copy and paste (issue 12), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.datatransfer;

import java.util.*;

public class SBTransferHandler extends javax.swing.TransferHandler {
    private static final String JOB = "cut, copy and paste (issue 12)";
    public SBTransferHandler() {
        throw new UnsupportedOperationException(JOB);
    }
    public static class SBDropTarget extends java.awt.dnd.DropTarget {
        public SBDropTarget() {
            throw new UnsupportedOperationException(JOB);
        }
        public SBDropTarget(sb.ui.editor.Editor arg0, sb.editor.comp.GroupBox arg1) {
            throw new UnsupportedOperationException(JOB);
        }
        public SBDropTarget(sb.ui.editor.Editor arg0, sb.ui.textbox.Textbox arg1) {
            throw new UnsupportedOperationException(JOB);
        }
        public SBDropTarget(sb.ui.editor.Editor arg0, javax.swing.JComponent arg1) {
            throw new UnsupportedOperationException(JOB);
        }
    }
}
