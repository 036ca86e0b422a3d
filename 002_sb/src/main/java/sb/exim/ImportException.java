/*
 * Placeholder until its job, book import and export (issue 6), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.exim;

import java.util.*;

public class ImportException extends java.lang.RuntimeException {
    private static final String JOB = "book import and export (issue 6)";
    public ImportException() {
        throw new UnsupportedOperationException(JOB);
    }
    public ImportException(String arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public ImportException(Throwable arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public ImportException(java.text.ParseException arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public ImportException(String arg0, Throwable arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public ImportException(java.io.IOException arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public ImportException(org.xml.sax.SAXException arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public ImportException(String arg0, java.io.IOException arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public ImportException(Exception arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public ImportException(String arg0, Exception arg1) {
        throw new UnsupportedOperationException(JOB);
    }
}
