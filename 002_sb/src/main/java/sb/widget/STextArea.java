/*
 * Placeholder until its job, library browser (issue 5), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.widget;

import java.util.*;

public class STextArea extends javax.swing.JTextArea {
    private static final String JOB = "library browser (issue 5)";
    public STextArea() {
        throw new UnsupportedOperationException(JOB);
    }
    public STextArea(Locale arg0, String arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public STextArea(Locale arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
