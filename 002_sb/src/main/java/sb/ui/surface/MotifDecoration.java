/*
 * Placeholder until its job, showing a book (issue 8), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.surface;

import java.util.*;

public class MotifDecoration {
    private static final String JOB = "showing a book (issue 8)";
    public MotifDecoration() {
        throw new UnsupportedOperationException(JOB);
    }
    public static void setDefaultMotifName(String arg0, boolean arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public static String getMotifName() {
        throw new UnsupportedOperationException(JOB);
    }
    public static java.awt.Color getMotifColor(String arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
