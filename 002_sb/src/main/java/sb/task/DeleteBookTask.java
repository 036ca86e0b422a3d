/*
 * Placeholder until its job, book import and export (issue 6), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.task;

import java.util.*;

public class DeleteBookTask extends sb.task.AbstractTask {
    private static final String JOB = "book import and export (issue 6)";
    public DeleteBookTask() {
        throw new UnsupportedOperationException(JOB);
    }
    public DeleteBookTask(Collection<String> arg0, sb.util.ProgressIndicator arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public List<String> deletedBookCodes;
}
