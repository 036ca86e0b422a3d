/*
 * Placeholder until its job, book import and export (issue 6), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.exim;

import java.util.*;

public class ExportException extends java.lang.RuntimeException {
    private static final String JOB = "book import and export (issue 6)";
    public ExportException() {
        throw new UnsupportedOperationException(JOB);
    }
    public ExportException(String arg0, org.xml.sax.SAXException arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public ExportException(Exception arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public ExportException(java.io.FileNotFoundException arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public ExportException(String arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public ExportException(java.io.IOException arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
