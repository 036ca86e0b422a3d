/*
 * Placeholder until its job, book import and export (issue 6), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.exim;

import java.util.*;

public class ValidationException extends java.lang.RuntimeException {
    private static final String JOB = "book import and export (issue 6)";
    public ValidationException() {
        throw new UnsupportedOperationException(JOB);
    }
    public ValidationException(java.io.IOException arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public ValidationException(String arg0, Throwable arg1) {
        throw new UnsupportedOperationException(JOB);
    }
}
