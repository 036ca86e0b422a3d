/*
 * Placeholder until its job, book import and export (issue 6), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.exim;

import java.util.*;

public class SEFErrorHandler implements org.xml.sax.ErrorHandler {
    private static final String JOB = "book import and export (issue 6)";
    public SEFErrorHandler() {
        throw new UnsupportedOperationException(JOB);
    }
    public void fatalError(org.xml.sax.SAXParseException arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void error(org.xml.sax.SAXParseException arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public void warning(org.xml.sax.SAXParseException arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
