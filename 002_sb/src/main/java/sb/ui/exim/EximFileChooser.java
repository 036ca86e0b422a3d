/*
 * Placeholder until its job, book import and export (issue 6), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.exim;

import java.util.*;

public class EximFileChooser extends javax.swing.JFileChooser {
    private static final String JOB = "book import and export (issue 6)";
    public EximFileChooser() {
        throw new UnsupportedOperationException(JOB);
    }
    public EximFileChooser(int arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setText(String arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
