/*
 * Placeholder until its job, objects on the page (issue 10), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui;

import java.util.*;

public class ColorDialog extends javax.swing.JDialog {
    private static final String JOB = "objects on the page (issue 10)";
    public ColorDialog() {
        throw new UnsupportedOperationException(JOB);
    }
}
