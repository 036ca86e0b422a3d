/*
 * Placeholder until its job, book import and export (issue 6), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.datatransfer;

import java.util.*;

public class SefTransferHandler extends javax.swing.TransferHandler {
    private static final String JOB = "book import and export (issue 6)";
    public SefTransferHandler() {
        throw new UnsupportedOperationException(JOB);
    }
    public SefTransferHandler(sb.ui.lb.LibraryBrowser arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
