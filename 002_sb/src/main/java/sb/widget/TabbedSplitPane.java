/*
 * Placeholder until its job, library browser (issue 5), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.widget;

import java.util.*;

public class TabbedSplitPane extends javax.swing.JSplitPane {
    private static final String JOB = "library browser (issue 5)";
    public TabbedSplitPane() {
        throw new UnsupportedOperationException(JOB);
    }
    public TabbedSplitPane(sb.widget.STabbedPane arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setExpanded(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void handleClick() {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.widget.STabbedPane getTabbedPane() {
        throw new UnsupportedOperationException(JOB);
    }
    public boolean isExpanded(int arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setTabsEnabled(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
