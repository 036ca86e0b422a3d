/*
 * Placeholder until its job, options (issue 15), is written: it holds the members the existing
 * code calls, and each of them throws UnsupportedOperationException naming that job.
 */
package sb.ui.editor.options;

import java.util.*;

public class CustomizeStore {
    private static final String JOB = "options (issue 15)";
    public CustomizeStore() {
        throw new UnsupportedOperationException(JOB);
    }
    public void loadFromSettings(java.io.File arg0) {
        throw new UnsupportedOperationException(JOB);
    }
}
