/*
 * Placeholder until its job, library browser (issue 5), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.biz.search;

import java.util.*;

public class BasicCriteriaType implements sb.biz.search.CriteriaType {
    private static final String JOB = "library browser (issue 5)";
    public BasicCriteriaType() {
        throw new UnsupportedOperationException(JOB);
    }
    public BasicCriteriaType(String arg0, String arg1) {
        throw new UnsupportedOperationException(JOB);
    }
    public void setProperty(String arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public String getProperty() {
        throw new UnsupportedOperationException(JOB);
    }
    public void setId(String arg0) {
        throw new UnsupportedOperationException(JOB);
    }
    public String getId() {
        throw new UnsupportedOperationException(JOB);
    }
}
