/*
 * Placeholder until its job, text editing (issue 11), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.util;

import java.util.*;

public class PageNumber {
    private static final String JOB = "text editing (issue 11)";
    public PageNumber() {
        throw new UnsupportedOperationException(JOB);
    }
    public PageNumber(sb.util.PageNumberType arg0, long arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public sb.util.PageNumberType getType() {
        throw new UnsupportedOperationException(JOB);
    }
}
