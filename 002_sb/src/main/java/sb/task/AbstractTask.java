/*
 * Placeholder until its job, book import and export (issue 6), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.task;

import java.util.*;

public class AbstractTask {
    private static final String JOB = "book import and export (issue 6)";
    public AbstractTask() {
        throw new UnsupportedOperationException(JOB);
    }
    public AbstractTask(String arg0, sb.util.ProgressIndicator arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.util.ProgressIndicator indicator;
    public void start() {
        throw new UnsupportedOperationException(JOB);
    }
    protected void finished() {
        throw new UnsupportedOperationException(JOB);
    }
    public void run() {
        throw new UnsupportedOperationException(JOB);
    }
}
