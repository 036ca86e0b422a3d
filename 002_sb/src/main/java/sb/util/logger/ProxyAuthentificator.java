/*
 * Placeholder until its job, error reports (issue 16), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.util.logger;

import java.util.*;

public class ProxyAuthentificator extends java.net.Authenticator {
    private static final String JOB = "error reports (issue 16)";
    public ProxyAuthentificator() {
        throw new UnsupportedOperationException(JOB);
    }
    public ProxyAuthentificator(String arg0, String arg1) {
        throw new UnsupportedOperationException(JOB);
    }
}
