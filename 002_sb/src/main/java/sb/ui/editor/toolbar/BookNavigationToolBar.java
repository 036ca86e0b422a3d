/*
 * Placeholder until its job, the editor window (issue 9), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor.toolbar;

import java.util.*;

public class BookNavigationToolBar extends javax.swing.JToolBar {
    private static final String JOB = "the editor window (issue 9)";
    public BookNavigationToolBar() {
        throw new UnsupportedOperationException(JOB);
    }
    public void refreshGotoField(int arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setButtonStatus(int arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
