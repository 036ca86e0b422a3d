/*
 * Placeholder until its job, book import and export (issue 6), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.exim;

import java.util.*;

public class LoadMetadataTask extends sb.task.AbstractTask {
    private static final String JOB = "book import and export (issue 6)";
    public LoadMetadataTask() {
        throw new UnsupportedOperationException(JOB);
    }
    public LoadMetadataTask(sb.util.ProgressIndicator arg0, javax.swing.JDialog arg1, List<java.io.File> arg2) {
        throw new UnsupportedOperationException(JOB);
    }
    public List<sb.ui.exim.ImportItem> getImportItems() {
        throw new UnsupportedOperationException(JOB);
    }
    public static void setRethrowExceptions(boolean arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
