/*
 * Placeholder until its job, library browser (issue 5), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.widget;

import java.util.*;

public class Separator extends javax.swing.JSeparator {
    private static final String JOB = "library browser (issue 5)";
    public Separator() {
        throw new UnsupportedOperationException(JOB);
    }
    public Separator(int arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
