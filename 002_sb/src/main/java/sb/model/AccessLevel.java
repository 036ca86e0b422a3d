/*
 * Placeholder until its job, persistence (issue 3), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.model;

import java.util.*;

public enum AccessLevel {
    ;
    private static final String JOB = "persistence (issue 3)";
    public boolean isBookFull() {
        throw new UnsupportedOperationException(JOB);
    }
    public String getLocalizationId() {
        throw new UnsupportedOperationException(JOB);
    }
}
