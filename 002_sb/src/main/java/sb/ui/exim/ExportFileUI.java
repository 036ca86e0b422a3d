/*
 * Placeholder until its job, book import and export (issue 6), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.exim;

import java.util.*;

public class ExportFileUI {
    private static final String JOB = "book import and export (issue 6)";
    public ExportFileUI() {
        throw new UnsupportedOperationException(JOB);
    }
    public static String getDefaultFileTitleFromBooks(Collection<sb.model.Selnovik> arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public static java.io.File displayFileChooser(String arg0, sb.util.logger.ErrorReportDialog arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public static void export(sb.ui.lb.LibraryBrowser arg0, Collection<String> arg1, sb.util.ProgressIndicator arg2) {
        throw new UnsupportedOperationException(JOB);
    }
}
