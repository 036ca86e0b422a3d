/*
 * Placeholder until its job, book metadata (issue 13), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.metadata;

import java.util.*;

public class MetadataDialog extends javax.swing.JDialog {
    private static final String JOB = "book metadata (issue 13)";
    public MetadataDialog() {
        throw new UnsupportedOperationException(JOB);
    }
    public void initDialog(sb.ui.lb.LibraryBrowser arg0, sb.model.BookMetadata arg1, boolean arg2, int arg3) {
        throw new UnsupportedOperationException(JOB);
    }
}
