/*
 * Placeholder until its job, book import and export (issue 6), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.util;

import java.util.*;

public class SBFileView {
    private static final String JOB = "book import and export (issue 6)";
    public SBFileView() {
        throw new UnsupportedOperationException(JOB);
    }
    public static String getExtension(java.io.File arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
