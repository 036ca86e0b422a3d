/*
 * Placeholder until its job, objects on the page (issue 10), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui;

import java.util.*;

public class MediaFileChooser extends javax.swing.JFileChooser {
    private static final String JOB = "objects on the page (issue 10)";
    public MediaFileChooser() {
        throw new UnsupportedOperationException(JOB);
    }
    public MediaFileChooser(sb.ui.editor.Editor arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void addMedia(sb.model.MediaThingy arg0, boolean arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public String getFileSizeLimitText() {
        throw new UnsupportedOperationException(JOB);
    }
}
