/*
 * Placeholder until its job, software updates (issue 16), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.task.ant;

import java.util.*;

public class Unpack200Task {
    private static final String JOB = "software updates (issue 16)";
    public Unpack200Task() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setDir(String arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void execute() {
        throw new UnsupportedOperationException(JOB);
    }
}
