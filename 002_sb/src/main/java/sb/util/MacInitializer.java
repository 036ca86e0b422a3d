/*
 * Placeholder until its job, start-up (issue 4), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.util;

import java.util.*;

public class MacInitializer {
    private static final String JOB = "start-up (issue 4)";
    public MacInitializer() {
        throw new UnsupportedOperationException(JOB);
    }
    public static void init() {
        throw new UnsupportedOperationException(JOB);
    }
}
