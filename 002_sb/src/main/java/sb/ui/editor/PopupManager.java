/*
 * Placeholder until its job, objects on the page (issue 10), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor;

import java.util.*;

public class PopupManager {
    private static final String JOB = "objects on the page (issue 10)";
    public PopupManager() {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.JPopupMenu getPopup(sb.model.PageItem arg0, boolean arg1, boolean arg2) {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.JPopupMenu getTextPopup(sb.model.TextThingy arg0, boolean arg1, boolean arg2) {
        throw new UnsupportedOperationException(JOB);
    }
    public javax.swing.JPopupMenu getHilightedTextPopup(sb.model.TextThingy arg0, boolean arg1, boolean arg2, boolean arg3, boolean arg4, boolean arg5) {
        throw new UnsupportedOperationException(JOB);
    }
}
