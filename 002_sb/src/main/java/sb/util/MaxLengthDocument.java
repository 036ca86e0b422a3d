/*
 * Placeholder until its job, library browser (issue 5), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.util;

import java.util.*;

public class MaxLengthDocument extends javax.swing.text.PlainDocument {
    private static final String JOB = "library browser (issue 5)";
    public MaxLengthDocument() {
        throw new UnsupportedOperationException(JOB);
    }
    public MaxLengthDocument(int arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
