/*
 * Placeholder until its job, font registration (issue 18), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.util;

import java.util.*;

public class SoftHashMap<T0, T1> extends java.util.AbstractMap<T0,T1> {
    private static final String JOB = "font registration (issue 18)";
    public SoftHashMap() {
        throw new UnsupportedOperationException(JOB);
    }
    public SoftHashMap(int arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public Set entrySet() {
        throw new UnsupportedOperationException(JOB);
    }
}
