/*
 * Placeholder until its job, showing a book (issue 8), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.util;

import java.util.*;

public class FloatDimension {
    private static final String JOB = "showing a book (issue 8)";
    public FloatDimension() {
        throw new UnsupportedOperationException(JOB);
    }
    public FloatDimension(float arg0, float arg1) {
        throw new UnsupportedOperationException(JOB);
    }
}
