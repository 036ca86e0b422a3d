/*
 * Placeholder until its job, book import and export (issue 6), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.task;

import java.util.*;

public class ExportBooksTask extends sb.task.AbstractTask {
    private static final String JOB = "book import and export (issue 6)";
    public ExportBooksTask() {
        throw new UnsupportedOperationException(JOB);
    }
    public ExportBooksTask(java.io.File arg0, Collection<sb.model.Selnovik> arg1, sb.util.ProgressIndicator arg2, Collection<sb.model.Selnovik> arg3) {
        throw new UnsupportedOperationException(JOB);
    }
    public List<sb.model.Selnovik> shellbooks;
    protected Object doTask() {
        throw new UnsupportedOperationException(JOB);
    }
}
