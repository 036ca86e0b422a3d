/*
 * Placeholder until its job, library browser (issue 5), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.widget.tablesort;

import java.util.*;

public class BlankIcon implements javax.swing.Icon {
    private static final String JOB = "library browser (issue 5)";
    public BlankIcon() {
        throw new UnsupportedOperationException(JOB);
    }
    public int getIconHeight() {
        throw new UnsupportedOperationException(JOB);
    }
    public int getIconWidth() {
        throw new UnsupportedOperationException(JOB);
    }
    public void paintIcon(java.awt.Component arg0, java.awt.Graphics arg1, int arg2, int arg3) {
        throw new UnsupportedOperationException(JOB);
    }
}
