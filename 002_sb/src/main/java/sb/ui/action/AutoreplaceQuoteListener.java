/*
 * Placeholder until its job, text editing (issue 11), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.action;

import java.util.*;

public class AutoreplaceQuoteListener {
    private static final String JOB = "text editing (issue 11)";
    public AutoreplaceQuoteListener() {
        throw new UnsupportedOperationException(JOB);
    }
    public static boolean isAutoreplace() {
        throw new UnsupportedOperationException(JOB);
    }
}
