/*
 * Placeholder until its job, options (issue 15), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.util.settings;

import java.util.*;

public class Option {
    private static final String JOB = "options (issue 15)";
    public Option() {
        throw new UnsupportedOperationException(JOB);
    }
    public Option(String arg0, String arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public String getName() {
        throw new UnsupportedOperationException(JOB);
    }
    public String getValue() {
        throw new UnsupportedOperationException(JOB);
    }
}
